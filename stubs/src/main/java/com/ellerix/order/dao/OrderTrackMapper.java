package com.ellerix.order.dao;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.order.domain.entity.OrderTrack;
import org.apache.ibatis.annotations.Mapper;

/** Stand-in for the order service's order track mapper. */
@Mapper
public interface OrderTrackMapper extends SuperMapper<OrderTrack> {
}
