/*
 * Sends a screen-and-voice hint to a robot. executeDown passes the park, the robot serial number
 * and the RobotHintRequest to P2rMsgHandle with the hint command type, logs the request with the
 * result and returns the message ID unchanged. A null from the handler therefore reaches the
 * caller as null.
 */
package com.ellerix.park.service.down.p2r.impl;

import com.ellerix.cloudcenter.domain.enumeration.P2rCmdEnum;
import com.ellerix.cloudcenter.domain.request.p2r.RobotHintRequest;
import com.ellerix.park.service.handle.P2rMsgHandle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 机器人屏显语音下发
 */
@Service("p2rHintServiceImpl")
public class HintServiceImpl {

    private static final Logger log = LoggerFactory.getLogger(HintServiceImpl.class);

    @Autowired
    private P2rMsgHandle p2rMsgHandle;

    /**
     * 下发到通道绑定的机器人，返回消息id，机器人不在线或下发失败返回null
     */
    public String executeDown(Long parkId, String serialNumber, RobotHintRequest robotHintRequest) {
        String messageId = p2rMsgHandle.send(parkId, serialNumber, P2rCmdEnum.屏显语音下发.getCmdType(), robotHintRequest);
        log.info("<机器人屏显语音> parkId[{}], sn[{}], 内容[{}], messageId[{}]", parkId, serialNumber, robotHintRequest, messageId);
        return messageId;
    }
}
