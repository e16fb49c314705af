package com.ellerix.order.dao;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.order.domain.entity.OrderBack;
import org.apache.ibatis.annotations.Mapper;

/** Stand-in for the order service's turn-back record DAO. */
@Mapper
public interface OrderBackDao extends SuperMapper<OrderBack> {
}
