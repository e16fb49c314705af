/*
 * Forwards a robot's ticket-collected event to the parking lot over the PNC link. The bizContent
 * is parsed into TicketGotRequest and verified. A PncGetticketSuccessRequest carrying the device's
 * in/out code as channel and the order number as orderId is then signed and sent through
 * PncDownHandle to the token's park. A null message id is reported as failure under code 3003;
 * otherwise a success response built from the incoming request is returned.
 */
package com.ellerix.park.service.down.pnc.impl;

import com.ellerix.cloudcenter.domain.enumeration.DownServiceEnum;
import com.ellerix.cloudcenter.domain.request.p2c.P2rBaseRequest;
import com.ellerix.cloudcenter.domain.request.p2r.TicketGotRequest;
import com.ellerix.cloudcenter.domain.request.pnc.PncGetticketSuccessRequest;
import com.ellerix.cloudcenter.domain.response.p2c.P2rBaseResponse;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.utils.AssertTools;
import com.ellerix.common.utils.JsonUtils;
import com.ellerix.park.service.AbstractService;
import com.ellerix.park.service.handle.PncDownHandle;
import com.ellerix.park.service.report.p2r.IRobotEventService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 小票领取成功实现类
 */
@Service
public class PncTicketGotServiceImpl extends AbstractService implements IRobotEventService {

    private static final Logger log = LoggerFactory.getLogger(PncTicketGotServiceImpl.class);

    @Autowired
    private PncDownHandle downHandle;

    @Override
    public P2rBaseResponse executeEvent(P2rBaseRequest p2rBaseRequest, String cmd, TokenDeviceVo tokenDeviceVo) {

        TicketGotRequest ticketGotRequest = JsonUtils.convert2bean(p2rBaseRequest.getBizContent(), TicketGotRequest.class);
        //验证参数
        verifyParams(ticketGotRequest);

        PncGetticketSuccessRequest pncGetticketSuccessRequest = new PncGetticketSuccessRequest();
        pncGetticketSuccessRequest.setChannelId(tokenDeviceVo.getInandoutCode());
        // Only channel and order identify the collected ticket; unlike the pay-code push, no pay
        // code is carried.
        pncGetticketSuccessRequest.setOrderId(ticketGotRequest.getOrderNum());

        String messageId = downHandle.signAndSend(tokenDeviceVo.getParkCode(), DownServiceEnum.小票领取下发.getServiceName(), pncGetticketSuccessRequest);

        AssertTools.notNull(messageId, "3003", "下发小票领取成功通知失败");

        return P2rBaseResponse.success(p2rBaseRequest);
    }
}
