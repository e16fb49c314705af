package com.ellerix.partner.api;

import com.ellerix.common.domain.response.ObjectResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the Teld charging operator: a used coupon is only logged, nothing leaves this machine.
 */
@Service
public class LocalTeldService implements TeldService {

    private static final Logger log = LoggerFactory.getLogger(LocalTeldService.class);

    @Override
    public ObjectResponse<Void> consumed(Long orderDiscountId) {
        log.info("[特来电替身] 优惠券已使用, orderDiscountId[{}]", orderDiscountId);
        return ObjectResponse.success();
    }
}
