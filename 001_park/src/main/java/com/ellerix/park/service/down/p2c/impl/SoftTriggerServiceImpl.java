/*
 * Asks a lane camera to capture once, then ties the camera's later pass record back to the
 * request. execute and executeAsync both go through trigger. trigger resolves the camera serial
 * number for the park and channel, sends the soft-trigger command and returns the message ID, or
 * null. When the camera answers, dealResponse stores that message ID in Redis under the trigger
 * number the camera reported. notify handles the pass record for a trigger: it caches the capture
 * image and, while a send record still exists, calls back on the record's topic with the car data.
 */
package com.ellerix.park.service.down.p2c.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ellerix.cloudcenter.domain.enumeration.P2cDownCmdEnum;
import com.ellerix.cloudcenter.domain.request.CarEnterRequest;
import com.ellerix.cloudcenter.domain.request.p2c.SoftTriggerRequest;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.park.component.AsyncNotifyClient;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.park.service.down.CaptureService;
import com.ellerix.park.service.down.Message;
import com.ellerix.park.service.down.p2c.ResponseService;
import com.ellerix.park.service.handle.P2cDownHandle;
import com.ellerix.third.domain.entity.third.SendInfoRecord;
import com.ellerix.third.utils.RedisUtils;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 软触发：让通道相机抓拍一次。相机应答带回触发序列号(triggerNo)，随后以该序列号上报的过车记录即为抓拍结果，
 * 经主题(topic)异步通知调用方。
 */
@Service("p2cSoftTriggerServiceImpl")
public class SoftTriggerServiceImpl implements CaptureService, ResponseService<String> {

    private static final Logger log = LoggerFactory.getLogger(SoftTriggerServiceImpl.class);

    /**
     * Expiry passed to redisUtils.set for both the trigger-number mapping and the lane image: 5 *
     * 60 = 300.
     */
    private static final long TRIGGER_TIMEOUT = 5 * 60;

    @Autowired
    private P2cDownHandle p2cDownHandle;
    @Autowired
    private CacheHandle cacheHandle;
    @Autowired
    private RedisUtils redisUtils;
    @Resource
    private AsyncNotifyClient asyncNotifyClient;

    /**
     * 抓拍结果经topic异步返回：发出后返回12002和消息ID
     */
    @Override
    public ObjectResponse<Void> execute(Long parkId, String parkCode, String channelCode, String topic, SoftTriggerRequest request) {
        // trigger gives null when the camera's serial number cannot be resolved or when
        // p2cDownHandle.send yields null, and either case reaches the caller as 3003.
        String messageId = trigger(parkId, parkCode, channelCode, topic, request);
        if (messageId == null) {
            return ObjectResponse.failed("3003");
        }
        // A sent command still comes back through failed(...), with code 12002 and the message ID
        // as payload, because the capture result arrives later on the topic.
        return ObjectResponse.failed("12002", messageId);
    }

    @Override
    public ObjectResponse<String> executeAsync(Long parkId, String parkCode, String channelCode) {
        // No topic is passed to trigger, and the message ID comes back as a success payload
        // instead of the 12002 reply that execute uses.
        SoftTriggerRequest request = SoftTriggerRequest.GetCarInfo.builder()
                .biz(SoftTriggerRequest.ExtraInfoEnum.GET_CAR_INFO.val).channelCode(channelCode).build();
        String messageId = trigger(parkId, parkCode, channelCode, null, request);
        if (messageId == null) {
            return ObjectResponse.failed("3003");
        }
        return ObjectResponse.success(messageId);
    }

    private String trigger(Long parkId, String parkCode, String channelCode, String topic, SoftTriggerRequest request) {
        String serialNumber;
        try {
            // getSerialNumber reports an unconnected camera by throwing ResponseBodyException,
            // which is logged and turned into a null return rather than propagated.
            serialNumber = cacheHandle.getSerialNumber(parkCode, channelCode);
        } catch (ResponseBodyException e) {
            log.info("<端云-软触发> 通道相机未连接，parkCode[{}]，通道[{}]", parkCode, channelCode);
            return null;
        }
        Message<SoftTriggerRequest> message = new Message<>(parkId, P2cDownCmdEnum.软触发.getCmdType(), request);
        return p2cDownHandle.send(parkCode, serialNumber, message, topic);
    }

    /**
     * 相机应答：记下触发序列号对应的消息ID，供过车记录找回本次软触发
     */
    @Override
    public void dealResponse(P2cBaseResponse<String> p2cBaseResponse, Long parkId, String parkCode, String sn) {
        String data = p2cBaseResponse.getData();
        if (StringUtils.isNotBlank(data)) {
            // data is either a JSON object with a triggerNo field or the bare trigger number, so
            // '{"triggerNo":"T1"}' and 'T1' both give T1. The trim only affects the JSON check; a
            // bare value is kept untrimmed.
            String triggerNo = data.trim().startsWith("{") ? JSON.parseObject(data).getString("triggerNo") : data;
            if (StringUtils.isNotBlank(triggerNo)) {
                // Key messageId:triggerNo:<triggerNo> maps to this response's message ID until
                // TRIGGER_TIMEOUT. A blank trigger number writes nothing.
                redisUtils.set("messageId:triggerNo:" + triggerNo, p2cBaseResponse.getMessageId(), TRIGGER_TIMEOUT);
            }
        }
        // Runs whether or not a trigger number was found, so the shared handler sees every
        // soft-trigger reply.
        p2cDownHandle.dealResponse(p2cBaseResponse, parkId, P2cDownCmdEnum.软触发.getCmdType());
    }

    /**
     * 软触发抓拍的过车记录：缓存通道抓拍图片，并把车辆信息通知给发起方
     */
    public void notify(String triggerNo, CarEnterRequest enterRequest, SendInfoRecord<SoftTriggerRequest> sendInfoRecord) {
        // The lane image is cached by inandoutCode even when the send record has expired, so the
        // latest capture of the lane is kept either way.
        if (enterRequest.getInandoutCode() != null) {
            redisUtils.set("softTrigger:image:" + enterRequest.getInandoutCode(), enterRequest.getMaxImage(), TRIGGER_TIMEOUT);
        }
        // A null record means only the lane image above is cached: there is no message ID to store
        // against and no topic to call back.
        if (sendInfoRecord == null) {
            log.info("<端云-软触发> 发送记录已过期，triggerNo[{}]", triggerNo);
            return;
        }
        cacheHandle.setSoftImage(sendInfoRecord.getMessageId(), enterRequest.getMaxImage());
        // params is round-tripped through JSON to read the biz field generically. A null params
        // comes back as null, which the log line guards against.
        JSONObject params = JSON.parseObject(JSON.toJSONString(sendInfoRecord.getParams()));
        log.info("<端云-软触发> triggerNo[{}]，业务[{}]，车牌[{}]", triggerNo, params == null ? null : params.getString("biz"),
                enterRequest.getPlateNum());
        // The callback wraps the whole CarEnterRequest in a success response and sends it with the
        // message ID to the record's topic and env.
        asyncNotifyClient.callBack(sendInfoRecord.getMessageId(), sendInfoRecord.getTopic(), sendInfoRecord.getEnv(),
                ObjectResponse.success(enterRequest));
    }
}
