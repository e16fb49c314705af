/*
 * Triggers a snapshot on one channel's camera and relays the camera's answer. Both execute paths
 * go through snapshot, which finds the channel's camera serial number in CacheHandle and hands a
 * 图片抓拍 message to FullCloudDownHandle. The camera's reply later reaches dealResponse. notify then
 * passes the outcome to TakePicturesServiceImpl, so results are reported on the same path it uses.
 */
package com.ellerix.park.service.down.full.impl;

import com.ellerix.cloudcenter.api.NotifyService;
import com.ellerix.cloudcenter.domain.enumeration.FullCloudDownCmdEnum;
import com.ellerix.cloudcenter.domain.request.p2c.SoftTriggerRequest;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.park.service.down.CaptureService;
import com.ellerix.park.service.down.Message;
import com.ellerix.park.service.down.p2c.ResponseService;
import com.ellerix.park.service.down.p2c.impl.TakePicturesServiceImpl;
import com.ellerix.park.service.handle.FullCloudDownHandle;
import com.ellerix.third.domain.entity.third.SendInfoRecord;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 纯云图片抓拍：相机应答的图片与端云抓拍一样按消息ID和通道缓存，并经主题(topic)异步通知发起方
 */
@Service("fullCloudSnapshotServiceImpl")
public class FullCloudSnapShotServiceImpl implements CaptureService, ResponseService<String>, NotifyService<SoftTriggerRequest> {

    private static final Logger log = LoggerFactory.getLogger(FullCloudSnapShotServiceImpl.class);

    @Autowired
    private FullCloudDownHandle downHandle;
    @Autowired
    private CacheHandle cacheHandle;
    @Autowired
    private TakePicturesServiceImpl takePicturesService;

    @Override
    public ObjectResponse<Void> execute(Long parkId, String parkCode, String channelCode, String topic, SoftTriggerRequest request) {
        // A null ID gives code 3003. Otherwise the call still returns a failed response, code
        // 12002, carrying the message ID.
        String messageId = snapshot(parkId, parkCode, channelCode, topic, request);
        if (messageId == null) {
            return ObjectResponse.failed("3003");
        }
        return ObjectResponse.failed("12002", messageId);
    }

    @Override
    public ObjectResponse<String> executeAsync(Long parkId, String parkCode, String channelCode) {
        // Sends a GET_CAR_INFO trigger with no topic and, unlike execute, returns the message ID
        // as a success.
        SoftTriggerRequest request = SoftTriggerRequest.GetCarInfo.builder()
                .biz(SoftTriggerRequest.ExtraInfoEnum.GET_CAR_INFO.val).channelCode(channelCode).build();
        String messageId = snapshot(parkId, parkCode, channelCode, null, request);
        if (messageId == null) {
            return ObjectResponse.failed("3003");
        }
        return ObjectResponse.success(messageId);
    }

    private String snapshot(Long parkId, String parkCode, String channelCode, String topic, SoftTriggerRequest request) {
        String serialNumber;
        try {
            // A ResponseBodyException from the lookup is logged as "camera not connected" and
            // turned into null. Callers then get the same 3003 as for any other null ID.
            serialNumber = cacheHandle.getSerialNumber(parkCode, channelCode);
        } catch (ResponseBodyException e) {
            log.info("<纯云-图片抓拍> 通道相机未连接，parkCode[{}]，通道[{}]", parkCode, channelCode);
            return null;
        }
        Message<SoftTriggerRequest> message = new Message<>(parkId, FullCloudDownCmdEnum.图片抓拍.getCmdType(), request);
        return downHandle.send(parkCode, serialNumber, message, topic);
    }

    @Override
    public void dealResponse(P2cBaseResponse<String> p2cBaseResponse, Long parkId, String parkCode, String sn) {
        // Replies are passed on tagged with the 图片抓拍 command type; parkCode and sn are not used.
        downHandle.dealResponse(p2cBaseResponse, parkId, FullCloudDownCmdEnum.图片抓拍.getCmdType());
    }

    @Override
    public void notify(String messageId, ObjectResponse<String> response, SendInfoRecord<SoftTriggerRequest> sendInfoRecord) {
        // Delegating keeps a single notification path for both snapshot services.
        takePicturesService.notify(messageId, response, sendInfoRecord);
    }
}
