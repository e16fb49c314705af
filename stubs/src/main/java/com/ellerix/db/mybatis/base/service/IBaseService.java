package com.ellerix.db.mybatis.base.service;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.extension.service.IService;

/**
 * Stand-in for the platform's base service interface over MyBatis-Plus IService.
 */
public interface IBaseService<T> extends IService<T> {

    T selectLimitOne(Wrapper<T> queryWrapper);
}
