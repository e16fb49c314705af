package com.ellerix.park.service.flow.p2c.impl;

import com.ellerix.cloudcenter.domain.request.CarEnterRequest;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

/**
 * The enter flow of a camera (P2C) lane.
 */
@Service
public class CarEnterFlowProcessImpl {

    /** Hash per park of the plates holding a parking-preference (JTC) package order, as JTCFeeServiceImpl reads it. */
    private static final String JTC_PACKAGE_ORDER = "jtc:package:order:";

    @Autowired
    private StringRedisTemplate redisTemplate;

    /**
     * Whether the entering plate holds a parking-preference (车位优选) package order in the park.
     */
    public boolean isInJTCPackageOrder(CarEnterRequest request) {
        return redisTemplate.opsForHash().hasKey(JTC_PACKAGE_ORDER + request.getParkId(), request.getPlateNum());
    }
}
