/*
 * Both execute variants share snapshot(), which resolves the camera and publishes the request;
 * they differ only in that the async one returns the serial number. The camera's later answer
 * arrives in dealResponse. That method stores a non-blank image under the device number, then
 * forwards the response to FullCloudDownHandle as a picture-capture reply.
 */
package com.ellerix.park.service.down.dahua;

import com.alibaba.fastjson2.JSON;
import com.ellerix.cloudcenter.domain.enumeration.CodeEnum;
import com.ellerix.cloudcenter.domain.enumeration.FullCloudDownCmdEnum;
import com.ellerix.cloudcenter.domain.request.p2c.SoftTriggerRequest;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.device.domain.request.StrobeRequest;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.park.service.down.CaptureService;
import com.ellerix.park.service.handle.FullCloudDownHandle;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

/**
 * 大华抓拍：经Redis消息通道"dahuastrobesnapshot"下发抓拍请求；消息不带主题和消息ID，异步抓拍以相机序列号为触发编号，网关应答的图片按序列号缓存
 */
@Service
public class DahuaSnapShotServiceImpl implements CaptureService {

    private static final Logger log = LoggerFactory.getLogger(DahuaSnapShotServiceImpl.class);

    @Autowired
    private CacheHandle cacheHandle;
    @Autowired
    private FullCloudDownHandle downHandle;
    @Autowired
    private StringRedisTemplate redisTemplate;

    @Override
    public ObjectResponse<Void> execute(Long parkId, String parkCode, String channelCode, String topic, SoftTriggerRequest request) {
        // Topic and SoftTriggerRequest are not used; only an unresolved camera turns into the 3003
        // failure.
        return snapshot(parkId, parkCode, channelCode) == null ? ObjectResponse.failed("3003") : ObjectResponse.success();
    }

    @Override
    public ObjectResponse<String> executeAsync(Long parkId, String parkCode, String channelCode) {
        // The returned serial number lets the caller find the image that dealResponse later caches
        // under the same device number.
        String serialNumber = snapshot(parkId, parkCode, channelCode);
        return serialNumber == null ? ObjectResponse.failed("3003") : ObjectResponse.success(serialNumber);
    }

    private String snapshot(Long parkId, String parkCode, String channelCode) {
        String serialNumber;
        try {
            // Logged at info and mapped to null, which both execute methods treat as failure.
            serialNumber = cacheHandle.getSerialNumber(parkCode, channelCode);
        } catch (ResponseBodyException e) {
            log.info("<大华-抓拍> 通道相机未连接，parkCode[{}]，通道[{}]", parkCode, channelCode);
            return null;
        }
        StrobeRequest request = new StrobeRequest();
        request.setDeviceId(serialNumber);
        request.setParkId(parkId);
        // Redis pub/sub publish without any acknowledgement, so success here only means the
        // message was handed to Redis.
        redisTemplate.convertAndSend("dahuastrobesnapshot", JSON.toJSONString(request));
        log.info("<大华-抓拍> parkCode[{}]，通道[{}]，相机[{}]", parkCode, channelCode, serialNumber);
        return serialNumber;
    }

    @Override
    public void dealResponse(P2cBaseResponse<String> p2cBaseResponse, Long parkId, String parkCode, String deviceNo) {
        // Only a success code with a non-blank image updates the cache, so a failed snapshot
        // leaves any earlier image for that device in place; the response is forwarded to
        // downHandle in every case.
        if (CodeEnum.成功.getCode().equals(p2cBaseResponse.getCode()) && StringUtils.isNotBlank(p2cBaseResponse.getData())) {
            cacheHandle.setSoftImage(deviceNo, p2cBaseResponse.getData());
        }
        downHandle.dealResponse(p2cBaseResponse, parkId, FullCloudDownCmdEnum.图片抓拍.getCmdType());
    }
}
