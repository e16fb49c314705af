package com.ellerix.park.service.order.impl;

import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.order.dao.OrderRemarkDao;
import com.ellerix.order.domain.entity.OrderRemark;
import com.ellerix.order.service.OrderRemarkService;
import org.springframework.stereotype.Service;

/**
 * Remarks on orders (order_remark).
 */
@Service
public class OrderRemarkServiceImpl extends BaseServiceImpl<OrderRemarkDao, OrderRemark> implements OrderRemarkService {
}
