/*
 * Handles a reported parking-exit settlement. The bizContent JSON is turned into a
 * ComplateOrderRequest, tagged with the park id and checked by the inherited verifyParams. It is
 * then passed to the injected order-completion service, whose response is returned as-is unless it
 * is missing.
 */
package com.ellerix.park.service.report.pnc.impl;

import com.ellerix.cloudcenter.api.order.ComplateOrderService;
import com.ellerix.cloudcenter.domain.request.ComplateOrderRequest;
import com.ellerix.cloudcenter.domain.request.pnc.DataCenterBaseRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.utils.JsonUtils;
import com.ellerix.park.service.report.pnc.AbstractExitService;
import com.ellerix.park.service.report.pnc.ReportService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @Description: 离场停车结算服务
 */
@Service
public class ComplateOrderServiceImpl extends AbstractExitService implements ReportService {


    @Autowired
    private ComplateOrderService complateOrderService;


    @Override
    public ObjectResponse report(DataCenterBaseRequest dataCenterBaseRequest, Long parkId) {
        ComplateOrderRequest complateOrderRequest = JsonUtils.convert2bean(dataCenterBaseRequest.getBizContent(), ComplateOrderRequest.class);
        complateOrderRequest.setParkId(parkId);

        // A failed check skips the order service entirely and yields code "400".
        if (verifyParams(complateOrderRequest)) {
            //创建结果
            ObjectResponse objectResponse = complateOrderService.complateOrder(complateOrderRequest);
            // A null result from the order service is reported as code "500" instead of returning
            // null to the caller.
            if (objectResponse == null) {
                return ObjectResponse.failed("500");
            }
            return objectResponse;
        }
        return ObjectResponse.failed("400");
    }
}
