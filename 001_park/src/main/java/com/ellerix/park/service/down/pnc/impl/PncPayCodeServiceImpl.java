/*
 * Pushes a payment code down to a parking lot's device channel over the PNC link, either from a
 * robot event or from a direct call. Both paths build the same PncPayCodeRequest with channel,
 * order number as orderId and pay code. They send it through PncDownHandle.signAndSend under the
 * payment-code service name and treat a null message id as failure with code 3003. The event path
 * takes channel and park code from the calling device's token, while downPayCode takes them from
 * its arguments.
 */
package com.ellerix.park.service.down.pnc.impl;

import com.ellerix.cloudcenter.domain.enumeration.DownServiceEnum;
import com.ellerix.cloudcenter.domain.request.DownPayCodeRequest;
import com.ellerix.cloudcenter.domain.request.p2c.P2rBaseRequest;
import com.ellerix.cloudcenter.domain.request.p2r.PayCodeRequest;
import com.ellerix.cloudcenter.domain.request.pnc.PncPayCodeRequest;
import com.ellerix.cloudcenter.domain.response.p2c.P2rBaseResponse;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.utils.AssertTools;
import com.ellerix.common.utils.JsonUtils;
import com.ellerix.park.service.AbstractService;
import com.ellerix.park.service.handle.PncDownHandle;
import com.ellerix.park.service.report.p2r.IRobotEventService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PncPayCodeServiceImpl extends AbstractService implements IRobotEventService {

    private static final Logger log = LoggerFactory.getLogger(PncPayCodeServiceImpl.class);

    @Autowired
    private PncDownHandle downHandle;

    @Override
    public P2rBaseResponse executeEvent(P2rBaseRequest p2rBaseRequest, String cmd, TokenDeviceVo tokenDeviceVo) {

        // The bizContent JSON is mapped onto PayCodeRequest and checked by the inherited
        // verifyParams before any of its fields are read.
        PayCodeRequest payCodeRequest = JsonUtils.convert2bean(p2rBaseRequest.getBizContent(), PayCodeRequest.class);
        //验证参数
        verifyParams(payCodeRequest);

        PncPayCodeRequest pncPayCodeRequest = new PncPayCodeRequest();
        // The channel comes from the calling device's in/out code rather than the request body, so
        // the push targets the lane of the device that raised the event.
        pncPayCodeRequest.setChannelId(tokenDeviceVo.getInandoutCode());
        pncPayCodeRequest.setOrderId(payCodeRequest.getOrderNum());
        pncPayCodeRequest.setPayCode(payCodeRequest.getPayCode());

        // Sent to the park of the token's device; a null return means no message id was produced
        // for the push.
        String messageId = downHandle.signAndSend(tokenDeviceVo.getParkCode(), DownServiceEnum.支付码下发.getServiceName(), pncPayCodeRequest);

        AssertTools.notNull(messageId, "3003", "下发支付码推送失败");

        // Success is built from the incoming request, so the reply stays tied to the event that
        // triggered it.
        return P2rBaseResponse.success(p2rBaseRequest);
    }

    /**
     * Entry point for callers that already know the target: park code and channel id are taken as
     * given, with no verifyParams check; returns an empty success once a message id comes back.
     */
    public ObjectResponse<String> downPayCode(DownPayCodeRequest downPayCodeRequest, String parkCode) {

        log.info("[端网云]下发支付码推送,parkCode[{}],payCode[{}],channelId[{}],orderNum[{}]",
                parkCode, downPayCodeRequest.getPayCode(), downPayCodeRequest.getChannelId(), downPayCodeRequest.getOrderNum());
        PncPayCodeRequest pncPayCodeRequest = new PncPayCodeRequest();
        pncPayCodeRequest.setChannelId(downPayCodeRequest.getChannelId());
        pncPayCodeRequest.setOrderId(downPayCodeRequest.getOrderNum());
        pncPayCodeRequest.setPayCode(downPayCodeRequest.getPayCode());

        String messageId = downHandle.signAndSend(parkCode, DownServiceEnum.支付码下发.getServiceName(), pncPayCodeRequest);

        AssertTools.notNull(messageId, "3003", "下发支付码推送失败");

        return ObjectResponse.success();
    }
}
