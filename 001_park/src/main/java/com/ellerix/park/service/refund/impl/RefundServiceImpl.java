/*
 * Saves refund records by passing each one unchanged to the save method inherited from the generic
 * base service, with no checks of its own.
 */
package com.ellerix.park.service.refund.impl;

import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.order.dao.RefundMapper;
import com.ellerix.order.domain.entity.Refund;
import com.ellerix.order.service.RefundService;

import org.springframework.stereotype.Service;

/**
 * 退款记录
 */
@Service
public class RefundServiceImpl extends BaseServiceImpl<RefundMapper, Refund> implements RefundService {

    @Override
    public void addRefund(Refund refund) {
        save(refund);
    }
}
