package com.ellerix.order.dao;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.order.domain.entity.OrderPayDetail;
import org.apache.ibatis.annotations.Mapper;

/** Stand-in for the order service's payment detail DAO. */
@Mapper
public interface OrderPayDetailDao extends SuperMapper<OrderPayDetail> {
}
