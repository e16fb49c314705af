package com.ellerix.order.dao;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.order.domain.entity.OrderNotpay;
import org.apache.ibatis.annotations.Mapper;

/** Stand-in for the order service's arrears (unpaid order) DAO. */
@Mapper
public interface OrderNotpayDao extends SuperMapper<OrderNotpay> {
}
