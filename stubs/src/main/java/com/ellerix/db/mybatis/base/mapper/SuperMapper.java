package com.ellerix.db.mybatis.base.mapper;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.util.List;

/**
 * Stand-in for the platform's base MyBatis-Plus mapper that every DAO of the service extends.
 */
public interface SuperMapper<T> extends BaseMapper<T> {

    default T selectLimitOne(Wrapper<T> queryWrapper) {
        List<T> rows = selectList(new Page<>(1, 1, false), queryWrapper);
        return rows.isEmpty() ? null : rows.get(0);
    }

    default T selectLimitOne(T example) {
        return selectLimitOne(Wrappers.query(example));
    }

    default Page<T> selectPage(Wrapper<T> queryWrapper, Integer pageNo, Integer pageSize) {
        return selectPage(new Page<>(pageNo == null ? 1 : pageNo, pageSize == null ? 10 : pageSize), queryWrapper);
    }

    default <V> V selectOneColumn(SFunction<T, V> column, LambdaQueryWrapper<T> queryWrapper) {
        T row = selectLimitOne(queryWrapper.select(column));
        return row == null ? null : column.apply(row);
    }
}
