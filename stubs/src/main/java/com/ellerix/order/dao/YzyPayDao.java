package com.ellerix.order.dao;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.order.domain.entity.YzyPay;
import org.apache.ibatis.annotations.Mapper;

/** Stand-in for the order service's Yzy package payment DAO. */
@Mapper
public interface YzyPayDao extends SuperMapper<YzyPay> {
}
