package com.ellerix.order.dao;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.order.domain.entity.OrderRemark;
import org.apache.ibatis.annotations.Mapper;

/** Stand-in for the order service's order remark DAO. */
@Mapper
public interface OrderRemarkDao extends SuperMapper<OrderRemark> {
}
