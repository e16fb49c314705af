package com.ellerix.order.dao;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.order.domain.entity.OrderAfterPay;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/** Stand-in for the order service's pay-after-exit DAO. */
@Mapper
public interface OrderAfterPayDao extends SuperMapper<OrderAfterPay> {

    List<OrderAfterPay> selectAfterPay(@Param("status") Integer status, @Param("type") Integer type);

    List<OrderAfterPay> selectAfterPays(@Param("status") Integer status, @Param("type") Integer type, @Param("time") String time);

    int update(OrderAfterPay orderAfterPay);

    OrderAfterPay selectOrderAfterPayByTradeNo(@Param("tradeNo") String tradeNo, @Param("status") Integer status);
}
