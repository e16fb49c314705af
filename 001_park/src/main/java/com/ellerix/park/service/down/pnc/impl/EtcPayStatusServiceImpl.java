/*
 * Queries a PNC park for an ETC payment status and waits a limited time for the answer.
 * etcPayStatus signs and sends the request, then reads the park's reply for that message ID from
 * Redis through CacheHandle with a limit of 4000. A reply is either passed through as a failure or
 * parsed into EtcPayStatusResponse.
 */
package com.ellerix.park.service.down.pnc.impl;

import com.ellerix.cloudcenter.domain.enumeration.DownServiceEnum;
import com.ellerix.cloudcenter.domain.request.pnc.EtcPayStatusRequest;
import com.ellerix.cloudcenter.domain.response.pnc.EtcPayStatusResponse;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.utils.JsonUtils;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.park.service.handle.PncDownHandle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 端网云ETC支付状态查询: 下发到车场PNC, 在限定时间内等待车场响应
 */
@Service
public class EtcPayStatusServiceImpl {

    private static final Logger log = LoggerFactory.getLogger(EtcPayStatusServiceImpl.class);

    @Autowired
    private PncDownHandle downHandle;
    @Autowired
    private CacheHandle cacheHandle;

    public ObjectResponse<EtcPayStatusResponse> etcPayStatus(EtcPayStatusRequest etcPayStatusRequest, Long parkId, String topic) {
        String messageId = downHandle.signAndSend(parkId, DownServiceEnum.ETC支付状态查询.getServiceName(), etcPayStatusRequest);
        // No message ID means the request never left, which is reported as 3003.
        if (messageId == null) {
            log.info("[ETC支付状态查询] 下发失败, parkId[{}], topic[{}]", parkId, topic);
            return ObjectResponse.failed("3003");
        }
        // Waits up to the 4000 limit passed here. A null result means the park did not answer in
        // time and becomes 3006.
        ObjectResponse<String> response = cacheHandle.getResponseFromRedis(messageId, 4000L);
        if (response == null) {
            log.info("[ETC支付状态查询] 车场响应超时, parkId[{}], messageId[{}]", parkId, messageId);
            return ObjectResponse.failed("3006");
        }
        if (!ObjectResponse.isSuccess(response)) {
            // A park-side failure keeps the park's own code and message.
            return ObjectResponse.failed(response.getCode(), response.getMsg());
        }
        // The reply data is JSON text parsed into EtcPayStatusResponse.
        return ObjectResponse.success(JsonUtils.parseObject(response.getData(), EtcPayStatusResponse.class));
    }
}
