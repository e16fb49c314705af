/*
 * Sends the picture-capture command to a camera chosen by serial number and returns the camera's
 * image to whoever asked. execute and executeAsync build a GET_CAR_INFO request and pass it to
 * snapshot, which sends it and logs the message ID. execute sends no topic and returns the ID as
 * success. executeAsync attaches a topic and returns 12002 with the ID. dealResponse hands the
 * camera's reply to the shared handler, and notify receives the response with its send record,
 * caches the image and calls back on the record's topic.
 */
package com.ellerix.park.service.down.p2c.impl;

import com.ellerix.cloudcenter.api.NotifyService;
import com.ellerix.cloudcenter.domain.enumeration.P2cDownCmdEnum;
import com.ellerix.cloudcenter.domain.request.p2c.SoftTriggerRequest;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.component.AsyncNotifyClient;
import com.ellerix.park.handle.CacheHandle;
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
 * 端云图片抓拍（版本13及以上相机）：相机抓拍后应答图片，按消息ID和通道缓存抓拍图片，并经主题(topic)异步通知发起方
 */
@Service("p2cSnapshotServiceImpl")
public class TakePicturesServiceImpl implements ResponseService<String>, NotifyService<SoftTriggerRequest> {

    private static final Logger log = LoggerFactory.getLogger(TakePicturesServiceImpl.class);

    @Autowired
    private P2cDownHandle p2cDownHandle;
    @Autowired
    private CacheHandle cacheHandle;
    @Autowired
    private RedisUtils redisUtils;
    @Resource
    private AsyncNotifyClient asyncNotifyClient;

    /**
     * 发出抓拍即返回消息ID
     */
    public ObjectResponse<String> execute(Long parkId, String parkCode, String sn) {
        // Unlike executeAsync, no channelCode or type is set, so the request carries only the biz
        // value.
        SoftTriggerRequest request = SoftTriggerRequest.GetCarInfo.builder()
                .biz(SoftTriggerRequest.ExtraInfoEnum.GET_CAR_INFO.val).build();
        String messageId = snapshot(parkId, parkCode, sn, null, request);
        if (messageId == null) {
            return ObjectResponse.failed("3003");
        }
        return ObjectResponse.success(messageId);
    }

    /**
     * 抓拍结果经topic异步返回：发出后返回12002和消息ID
     */
    public ObjectResponse<Void> executeAsync(Long parkId, String parkCode, String sn, String channelCode, Integer type, String topic) {
        // type and channelCode travel inside the request. The topic goes to send, and notify later
        // reads it back from the send record for the callback.
        SoftTriggerRequest request = SoftTriggerRequest.GetCarInfo.builder()
                .biz(SoftTriggerRequest.ExtraInfoEnum.GET_CAR_INFO.val).type(type).channelCode(channelCode).build();
        String messageId = snapshot(parkId, parkCode, sn, topic, request);
        if (messageId == null) {
            return ObjectResponse.failed("3003");
        }
        // A sent command is reported as 12002 carrying the message ID; the image itself comes
        // later on the topic.
        return ObjectResponse.failed("12002", messageId);
    }

    private String snapshot(Long parkId, String parkCode, String sn, String topic, SoftTriggerRequest request) {
        Message<SoftTriggerRequest> message = new Message<>(parkId, P2cDownCmdEnum.图片抓拍.getCmdType(), request);
        // send may yield null, which both callers turn into 3003. The null is logged first.
        String messageId = p2cDownHandle.send(parkCode, sn, message, topic);
        log.info("<端云-图片抓拍> parkCode[{}]，相机[{}]，消息[{}]", parkCode, sn, messageId);
        return messageId;
    }

    @Override
    public void dealResponse(P2cBaseResponse<String> p2cBaseResponse, Long parkId, String parkCode, String sn) {
        // Only forwards the reply; the caching and the callback happen in notify.
        p2cDownHandle.dealResponse(p2cBaseResponse, parkId, P2cDownCmdEnum.图片抓拍.getCmdType());
    }

    @Override
    public void notify(String messageId, ObjectResponse<String> response, SendInfoRecord<SoftTriggerRequest> sendInfoRecord) {
        // The record's target is the camera, as the log below shows. Its device info supplies the
        // lane code, and a missing device only skips the per-lane cache.
        TokenDeviceVo deviceInfo = cacheHandle.getDeviceInfo(sendInfoRecord.getTarget());
        // An image is cached only for a successful response with non-blank data. A failed response
        // is still passed to the callback below.
        if (ObjectResponse.isSuccess(response) && StringUtils.isNotBlank(response.getData())) {
            cacheHandle.setSoftImage(messageId, response.getData());
            if (deviceInfo != null) {
                // Uses the same key shape and 5 * 60 expiry as the soft-trigger service, so either
                // command refreshes the latest image of the lane's inandoutCode.
                redisUtils.set("softTrigger:image:" + deviceInfo.getInandoutCode(), response.getData(), 5 * 60);
            }
        }
        log.info("<图片抓拍> 相机[{}]应答[{}]", sendInfoRecord.getTarget(), response.getCode());
        // The camera's response is forwarded unchanged, success or failure, under the original
        // message ID.
        asyncNotifyClient.callBack(messageId, sendInfoRecord.getTopic(), sendInfoRecord.getEnv(), response);
    }
}
