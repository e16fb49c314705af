/*
 * Turns a device's entry-recognition report into an EnterIdentify, validates it, adds the park id
 * and code, rewrites the plate-less marker, adds an entry payment link when plate-less vehicles
 * may pass, then logs it and pushes it to the message queue.
 */
package com.ellerix.park.service.report.pnc.impl;

import com.ellerix.cloudcenter.domain.request.pnc.DataCenterBaseRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.utils.JsonUtils;
import com.ellerix.park.domain.entity.park.EnterIdentify;
import com.ellerix.park.service.AbstractService;
import com.ellerix.park.service.flow.p2c.FlowCondition;
import com.ellerix.park.service.report.pnc.ReportService;
import com.ellerix.third.service.third.MqPushService;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@RefreshScope
public class EnterIdentifyServiceImpl extends AbstractService implements ReportService {

    @Autowired
    private MqPushService mqPushService;

    /**
     * Template for the entry payment link; "$1" and "$2" are placeholders filled per request.
     */
    @Value("${datacenter.enterPayUrl}")
    private String enterPayUrl;

    @Override
    public ObjectResponse report(DataCenterBaseRequest dataCenterBaseRequest, Long parkId) {
        EnterIdentify request = JsonUtils.convert2bean(dataCenterBaseRequest.getBizContent(), EnterIdentify.class);
        // Runs before the park fields are set, so it checks only what the device sent.
        this.verifyParams(request);
        request.setParkId(parkId);
        request.setParkCode(dataCenterBaseRequest.getParkCode());
        //车牌号替换处理
        if ("无牌车".equals(request.getPlateNum())) {
            request.setPlateNum("未识别");
        }
        //若无牌车允许进出，入场交易链接
        if (FlowCondition.ResultCode.无牌车允许进出.getCode().equals(request.getReasonType())) {
            // Needs the park code set above, e.g. "$1/$2" with park P01 and channel C3 gives
            // "P01/C3"; a null channel code throws here.
            String url = enterPayUrl.replace("$1", request.getParkCode()).replace("$2", request.getChannelCode());
            request.setEnterUrl(url);
        }
        log.info("[端网云]入场识别发送的请求参数[{}]", JsonUtils.toJsonString(request));
        mqPushService.pushEnterIdentify(request);
        // Success is returned once the push call returns without throwing.
        return ObjectResponse.success();
    }
}
