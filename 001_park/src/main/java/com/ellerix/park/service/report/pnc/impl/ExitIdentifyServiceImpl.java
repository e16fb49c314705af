/*
 * Forwards an exit plate-recognition report to a message queue. The bizContent JSON becomes an
 * ExitIdentify and is checked. It is then stamped with the park id and the outer request's park
 * code, has its plate text normalised, and is pushed through MqPushService. Success is returned
 * once the push call returns.
 */
package com.ellerix.park.service.report.pnc.impl;

import com.ellerix.cloudcenter.domain.request.pnc.DataCenterBaseRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.utils.JsonUtils;
import com.ellerix.park.domain.entity.park.ExitIdentify;
import com.ellerix.park.service.AbstractService;
import com.ellerix.park.service.report.pnc.ReportService;
import com.ellerix.third.service.third.MqPushService;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @Description 端云网
 */
@Service
@Slf4j
public class ExitIdentifyServiceImpl extends AbstractService implements ReportService {

    @Autowired
    private MqPushService mqPushService;

    @Override
    public ObjectResponse report(DataCenterBaseRequest dataCenterBaseRequest, Long parkId) {
        ExitIdentify request = JsonUtils.convert2bean(dataCenterBaseRequest.getBizContent(), ExitIdentify.class);
        verifyParams(request);
        request.setParkId(parkId);
        request.setParkCode(dataCenterBaseRequest.getParkCode());
        // Only the exact text "无牌车" is rewritten. Any other value, including null, passes through
        // unchanged.
        if ("无牌车".equals(request.getPlateNum())) {
            request.setPlateNum("未识别"); //无牌车处理为未识别。
        }
        log.info("[端网云]离场识别发送的请求参数[{}]", JsonUtils.toJsonString(request));
        mqPushService.pushExitIdentify(request);
        return ObjectResponse.success();
    }
}
