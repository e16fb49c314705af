package com.ellerix.order.dao;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.order.domain.entity.OrderCarInfo;
import org.apache.ibatis.annotations.Mapper;

/** Stand-in for the order service's order car details DAO. */
@Mapper
public interface OrderCarInfoDao extends SuperMapper<OrderCarInfo> {

    OrderCarInfo selectByOrderNum(String orderNum);
}
