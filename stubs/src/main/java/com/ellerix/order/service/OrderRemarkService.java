package com.ellerix.order.service;

import com.ellerix.db.mybatis.base.service.IBaseService;
import com.ellerix.order.domain.entity.OrderRemark;

/** Stand-in for the order service's order remark service. */
public interface OrderRemarkService extends IBaseService<OrderRemark> {
}
