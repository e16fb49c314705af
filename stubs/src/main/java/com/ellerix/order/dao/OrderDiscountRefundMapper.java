package com.ellerix.order.dao;

import com.ellerix.cloudcenter.domain.discount.OrderDiscountRefund;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import org.apache.ibatis.annotations.Mapper;

/** Stand-in for the order service's coupon refund mapper. */
@Mapper
public interface OrderDiscountRefundMapper extends SuperMapper<OrderDiscountRefund> {
}
