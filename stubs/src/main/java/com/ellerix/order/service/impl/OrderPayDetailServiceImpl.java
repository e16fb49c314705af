package com.ellerix.order.service.impl;

import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.order.dao.OrderPayDetailDao;
import com.ellerix.order.domain.entity.OrderPayDetail;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the order service's payment detail service, over this service's order_pay_detail table.
 */
@Service
public class OrderPayDetailServiceImpl extends BaseServiceImpl<OrderPayDetailDao, OrderPayDetail> {
}
