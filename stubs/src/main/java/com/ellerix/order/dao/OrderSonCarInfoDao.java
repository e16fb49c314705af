package com.ellerix.order.dao;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.order.domain.entity.OrderSonCarInfo;
import org.apache.ibatis.annotations.Mapper;

import java.util.List;

/** Stand-in for the order service's sub-order car details DAO. */
@Mapper
public interface OrderSonCarInfoDao extends SuperMapper<OrderSonCarInfo> {

    int batchSave(List<OrderSonCarInfo> list);

    OrderSonCarInfo selectByOrderSonId(Long orderSonId);

    int updateByOrderSonId(OrderSonCarInfo orderSonCarInfo);
}
