/*
 * Handles the ticket-taken event report. It converts the request's business content into a ticket
 * request, validates it, logs the order number and acknowledges success. Nothing is stored or
 * forwarded, so the log line is the only side effect.
 */
package com.ellerix.park.service.report.p2r.impl;

import com.ellerix.cloudcenter.domain.enumeration.CodeEnum;
import com.ellerix.cloudcenter.domain.request.p2c.P2rBaseRequest;
import com.ellerix.cloudcenter.domain.request.p2r.TicketGotRequest;
import com.ellerix.cloudcenter.domain.response.p2c.P2rBaseResponse;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.utils.JsonUtils;
import com.ellerix.common.validator.Validator;
import com.ellerix.park.service.report.p2r.IRobotEventService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 小票领取成功业务
 */

@Service("p2rTicketGotServiceImpl")
public class TicketGotServiceImpl  implements IRobotEventService {

    private static final Logger log = LoggerFactory.getLogger(TicketGotServiceImpl.class);

    @Override
    public P2rBaseResponse executeEvent(P2rBaseRequest p2rBaseRequest, String cmdName, TokenDeviceVo tokenDeviceVo){
        TicketGotRequest ticketGotRequest = JsonUtils.convert2bean(p2rBaseRequest.getBizContent(),TicketGotRequest.class);
        // A request that fails validation gets the missing-parameter code, built from the incoming
        // request, instead of a success answer.
        if(!Validator.validate(ticketGotRequest)){
            return P2rBaseResponse.instance(p2rBaseRequest, CodeEnum.缺失参数.getCode());
        }
        String orderNum = ticketGotRequest.getOrderNum();
        // The order number is read only after validation passes and is used only for this log
        // entry.
        log.info("<小票领取成功上报> 订单号：{}",orderNum);

        // The success response is built from the incoming request.
        return P2rBaseResponse.success(p2rBaseRequest);
    }
}
