package com.ellerix.order.service.impl;

import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.order.dao.OrderTrackMapper;
import com.ellerix.order.domain.entity.OrderTrack;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the order service's order track service, over this service's order_track table.
 */
@Service
public class OrderTrackServiceImpl extends BaseServiceImpl<OrderTrackMapper, OrderTrack> {
}
