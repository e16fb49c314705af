package com.ellerix.db.mybatis.base.service.impl;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.db.mybatis.base.service.IBaseService;

/**
 * Stand-in for the platform's base service implementation over MyBatis-Plus ServiceImpl.
 */
public class BaseServiceImpl<M extends SuperMapper<T>, T> extends ServiceImpl<M, T> implements IBaseService<T> {

    @Override
    public T selectLimitOne(Wrapper<T> queryWrapper) {
        return baseMapper.selectLimitOne(queryWrapper);
    }

    public T selectLimitOne(T example) {
        return baseMapper.selectLimitOne(example);
    }

    public Page<T> page(Wrapper<T> queryWrapper, Integer pageNo, Integer pageSize) {
        return page(new Page<>(pageNo == null ? 1 : pageNo, pageSize == null ? 10 : pageSize), queryWrapper);
    }

    public LambdaQueryWrapper<T> getLambdaQueryWrapper() {
        return Wrappers.lambdaQuery(getEntityClass());
    }
}
