package com.ellerix.order.service;

import com.ellerix.db.mybatis.base.service.IBaseService;
import com.ellerix.order.domain.entity.Refund;

/** Stand-in for the order service's refund record service. */
public interface RefundService extends IBaseService<Refund> {

    void addRefund(Refund refund);

    /** The first record matching the non-null fields of the example. */
    Refund selectLimitOne(Refund example);
}
