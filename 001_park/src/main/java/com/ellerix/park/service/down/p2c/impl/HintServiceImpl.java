/*
 * Pushes screen-and-voice hint messages to cameras. execute sends to one camera and checks its
 * reply. If the reply fails, it logs a monitoring warning and hands a retry task to a repeat-push
 * helper on the shared scheduler, yet still returns success. executeSendEnter sends the same
 * command to a park's entrance cameras and does not wait for replies. Camera replies are forwarded
 * to the down handle under the screen-display command type.
 */
package com.ellerix.park.service.down.p2c.impl;

import com.ellerix.cloudcenter.api.NotifyService;
import com.ellerix.cloudcenter.domain.enumeration.P2cDownCmdEnum;
import com.ellerix.cloudcenter.domain.request.p2c.HintRequest;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.common.constants.LogWarnTypeEnum;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.park.service.AbstractService;
import com.ellerix.park.service.down.ExHintService;
import com.ellerix.park.service.down.Message;
import com.ellerix.park.service.down.p2c.ResponseService;
import com.ellerix.park.service.handle.P2cDownHandle;
import com.ellerix.park.service.makeup.WsRepeatPush;

import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 屏显语音提示
 */
@Service("p2cHintServiceImpl")
public class HintServiceImpl extends AbstractService implements ExHintService, ResponseService<String>, NotifyService<String> {

    private static final Logger log = LoggerFactory.getLogger(HintServiceImpl.class);

    @Autowired
    private P2cDownHandle p2cDownHandle;
    @Autowired
    private CacheHandle cacheHandle;
    @Autowired
    private ScheduledThreadPoolExecutor asyncMethodScheduler;

    @Override
    public ObjectResponse<Void> execute(Long parkId, String parkCode, String serialNumber, HintRequest hintRequest) {
        // A null id means the message was never sent, so this returns failure at once and no retry
        // is scheduled.
        String messageId = showAndSay(parkId, parkCode, serialNumber, hintRequest);
        if (messageId == null) {
            return ObjectResponse.failed("3003");
        }
        // A missing reply and a failed reply both take the else branch, so a timeout and a
        // rejection are handled the same way.
        ObjectResponse<String> response = cacheHandle.getResponseFromRedis(messageId, 4000L);
        if (ObjectResponse.isSuccess(response)) {
            log.info("消息ID：{}，响应成功", messageId);
        } else {
            log.warn("[监控埋点] alarmType:[{}],keyword1:[{}],keyword2:[{}]", LogWarnTypeEnum.屏显语音失败.name() + "-端云", messageId + ", " + parkCode + ", " + hintRequest, response);
            // Retries run later on asyncMethodScheduler. Each attempt re-sends with a fresh
            // message id and counts as done only when its own reply succeeds.
            new WsRepeatPush(p2cDownHandle, parkCode, serialNumber)
                    .push(asyncMethodScheduler, () -> {
                        String msgId = showAndSay(parkId, parkCode, serialNumber, hintRequest);
                        return msgId != null && ObjectResponse.isSuccess(cacheHandle.getResponseFromRedis(msgId, 4000L));
                    });
        }
        // Returns success even when the first reply failed, since delivery is then left to the
        // scheduled retries.
        return ObjectResponse.success();
    }

    @Override
    public String showAndSay(Long parkId, String parkCode, String serialNumber, HintRequest hintRequest) {
        Message<HintRequest> message = new Message<>(parkId, P2cDownCmdEnum.屏显信息.getCmdType(), hintRequest);
        return p2cDownHandle.send(parkCode, serialNumber, message);
    }

    /**
     * 下发到车场所有入口相机
     */
    public ObjectResponse<Void> executeSendEnter(Long parkId, String parkCode, HintRequest hintRequest) {
        Message<HintRequest> message = new Message<>(parkId, P2cDownCmdEnum.屏显信息.getCmdType(), hintRequest);
        // Holds one message id per target camera, with null for any camera the send did not reach.
        String[] messageIds = p2cDownHandle.send2Enter(parkCode, message);
        // Fails only when no camera was reached, so partial delivery counts as success. An empty
        // array also fails, because noneMatch is true on an empty stream.
        if (Arrays.stream(messageIds).noneMatch(Objects::nonNull)) {
            return ObjectResponse.failed("3003");
        }
        return ObjectResponse.success();
    }

    @Override
    public void dealResponse(P2cBaseResponse<String> p2cBaseResponse, Long parkId, String parkCode, String serialNumber) {
        p2cDownHandle.dealResponse(p2cBaseResponse, parkId, P2cDownCmdEnum.屏显信息.getCmdType());
    }
}
