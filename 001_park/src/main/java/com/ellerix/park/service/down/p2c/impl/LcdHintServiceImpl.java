/*
 * Sends an LCD display and voice hint command to one device and checks whether the device
 * answered. execute sends through showAndSay, then reads the reply cached in Redis for the
 * returned message id. A missing or failed reply starts a background resend through WsRepeatPush
 * on the shared scheduler. Replies arriving from devices reach dealResponse, which passes them to
 * P2cDownHandle tagged with the LCD command type.
 */
package com.ellerix.park.service.down.p2c.impl;

import com.ellerix.cloudcenter.api.NotifyService;
import com.ellerix.cloudcenter.domain.enumeration.P2cDownCmdEnum;
import com.ellerix.cloudcenter.domain.request.p2c.LcdHintRequest;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.common.constants.LogWarnTypeEnum;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.park.service.AbstractService;
import com.ellerix.park.service.down.Message;
import com.ellerix.park.service.down.p2c.ResponseService;
import com.ellerix.park.service.handle.P2cDownHandle;
import com.ellerix.park.service.makeup.WsRepeatPush;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * LCD屏显语音提示
 *
 */
@Service("p2cLcdHintServiceImpl")
public class LcdHintServiceImpl extends AbstractService implements ResponseService<String>, NotifyService<String> {
    private static final Logger log = LoggerFactory.getLogger(LcdHintServiceImpl.class);

    @Autowired
    private P2cDownHandle p2cDownHandle;
    @Autowired
    private CacheHandle cacheHandle;
    /**
     * Runs the delayed resends that execute schedules after an unanswered hint.
     */
    @Autowired
    private ScheduledThreadPoolExecutor asyncMethodScheduler;

    /**
     * LCD屏显语音提示
     *
     * @param parkId        车场ID
     * @param parkCode      车场编号
     * @param serialNumber  设备序列号
     * @param hintRequest   LCD屏显语音提示
     */
    public ObjectResponse<Void> execute(Long parkId, String parkCode, String serialNumber, LcdHintRequest hintRequest) {
        // A null id means the message could not be sent at all; that case returns 3003 at once and
        // is never retried.
        String messageId = showAndSay(parkId, parkCode, serialNumber, hintRequest);
        if (messageId == null) {
            return ObjectResponse.failed("3003");
        }
        // Waits for the device reply under this message id, passing 4000 as the wait limit; a
        // timeout and an error reply both fall to the else branch.
        ObjectResponse<String> response = cacheHandle.getResponseFromRedis(messageId, 4000L);
        if (ObjectResponse.isSuccess(response)) {
            log.info("消息ID：{}，响应成功", messageId);
        } else {
            log.warn("[监控埋点] alarmType:[{}],keyword1:[{}],keyword2:[{}]", LogWarnTypeEnum.屏显语音失败.name() + "-端云LCD", messageId+", "+parkCode+", "+hintRequest, response);
            // The resend runs in the background, so execute still returns success below even when
            // this first reply failed.
            new WsRepeatPush(p2cDownHandle, parkCode, serialNumber)
                    .push(asyncMethodScheduler, () -> {
                        // Each resend sends a fresh message with a new id and returns true only if
                        // that attempt's own cached reply is a success.
                        String msgId = showAndSay(parkId, parkCode, serialNumber, hintRequest);
                        if (msgId != null) {
                            ObjectResponse<String> msgResponse = cacheHandle.getResponseFromRedis(msgId, 4000L);
                            log.info("msgId：{} 响应：{}", msgId, msgResponse);
                            return ObjectResponse.isSuccess(msgResponse);
                        } else {
                            return false;
                        }
                    });
            log.info("消息ID：{}，响应超时", messageId);
        }
        return ObjectResponse.success();
    }

    /**
     * Returns the message id from P2cDownHandle.send, or null when sending fails; both execute and
     * its resend lambda rely on that null check.
     */
    public String showAndSay(Long parkId, String parkCode, String serialNumber, LcdHintRequest hintRequest) {
        Message<LcdHintRequest> message = new Message<>(parkId, P2cDownCmdEnum.LCD屏显语音信息.getCmdType(), hintRequest);
        return p2cDownHandle.send(parkCode, serialNumber, message);
    }

    /**
     * LCD屏显语音提示
     *
     * @param p2cBaseResponse p2c基本响应
     * @param parkId          车场ID
     * @param parkCode        车场编号
     * @param serialNumber    设备序列号
     */
    @Override
    public void dealResponse(P2cBaseResponse<String> p2cBaseResponse, Long parkId, String parkCode, String serialNumber) {
        p2cDownHandle.dealResponse(p2cBaseResponse, parkId, P2cDownCmdEnum.LCD屏显语音信息.getCmdType());
    }

}
