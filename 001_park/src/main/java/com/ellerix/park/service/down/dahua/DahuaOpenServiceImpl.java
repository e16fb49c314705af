/*
 * Sends gate-open commands for this device type by publishing a JSON message on the Redis pub/sub
 * channel "dahuastrobeopen" instead of calling the device directly. The execute overloads turn a
 * park code into its park id, and the channel variant also turns a channel into a device serial
 * number through the inherited cache handle. All of them then reach the seven-argument open, as
 * the other open overloads do. That method puts only the serial number and plate in the message
 * and returns "success" once the publish call returns, without waiting for a device reply. Device
 * replies go to the shared down-command handler under the remote switch command type.
 */
package com.ellerix.park.service.down.dahua;

import com.alibaba.fastjson2.JSON;
import com.ellerix.cloudcenter.api.AlarmService;
import com.ellerix.cloudcenter.api.NotifyService;
import com.ellerix.cloudcenter.domain.enumeration.FullCloudDownCmdEnum;
import com.ellerix.cloudcenter.domain.request.p2c.RemoteSwitchRequest;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.cloudcenter.domain.response.p2c.RemoteSwitchResponse;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.device.domain.request.StrobeRequest;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.domain.vo.full.GpIoOutVO;
import com.ellerix.park.service.down.RemoteOperaCommon;
import com.ellerix.park.service.down.RemoteOperaService;
import com.ellerix.park.service.down.p2c.ResponseService;
import com.ellerix.park.service.handle.FullCloudDownHandle;

import org.apache.commons.lang3.RandomUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

/**
 * 大华开闸服务实现类，通过Redis消息通道下发开闸请求
 */
@Service
public class DahuaOpenServiceImpl extends RemoteOperaCommon implements RemoteOperaService,
        NotifyService<GpIoOutVO>, ResponseService<String> {

    private static final Logger log = LoggerFactory.getLogger(DahuaOpenServiceImpl.class);

    @Autowired
    private FullCloudDownHandle downHandle;
    @Autowired
    private AlarmService alarmService;
    @Autowired
    private StringRedisTemplate redisTemplate;


    @Override
    public ObjectResponse<RemoteSwitchResponse> execute(Integer switchType, String parkCode, String channelId,
            String plateNum) {
        // A failed park lookup ends the call with code "400" before any device lookup.
        ObjectResponse<Park> parkObjectResponse = parkService.findByParkCode(parkCode);
        if (!ObjectResponse.isSuccess(parkObjectResponse)) {
            return ObjectResponse.failed("400");
        }
        Long parkId = parkObjectResponse.getData().getId();
        String deviceNo;
        try {
            // The serial number is resolved from the park code and channel id; a
            // ResponseBodyException from the cache becomes code "3003" instead of propagating.
            deviceNo = cacheHandle.getSerialNumber(parkCode, channelId);
        } catch (ResponseBodyException e) {
            return ObjectResponse.failed("3003");
        }
        return execute(switchType, parkId, parkCode, deviceNo, plateNum);
    }

    @Override
    public ObjectResponse<RemoteSwitchResponse> execute(Integer switchType, Long parkId, String parkCode,
            String serialNumber,
            String plateNum) {
        // Gives a six-digit sequence id from 100000 up to 999999, since the upper bound is
        // exclusive.
        int sequenceId = RandomUtils.nextInt(100000, 1000000);
        String messageId = open(switchType, parkId, parkCode, serialNumber, plateNum, sequenceId, null);
        // A null message id takes the failure path. An alarm is raised only when cached device
        // info exists for the serial number, and code "3003" is returned either way.
        if (messageId == null) {
            TokenDeviceVo tokenInfo = cacheHandle.getDeviceInfo(serialNumber);
            if (tokenInfo != null) {
                alarmService.switchFailHandler(parkCode, parkId, tokenInfo.getInandoutCode());
            }
            return ObjectResponse.failed("3003");
        }
        RemoteSwitchResponse remoteSwitchResponse = new RemoteSwitchResponse();
        // A result of 1 is what callers receive for a successful publish.
        remoteSwitchResponse.setResult(1);
        return ObjectResponse.success(remoteSwitchResponse);
    }

    @Override
    public ObjectResponse<Void> execute(Integer switchType, String parkCode, String serialNumber, String plateNum,
            String topic, RemoteSwitchRequest.ExtraInfo extraInfo) {
        ObjectResponse<Park> parkObjectResponse = parkService.findByParkCode(parkCode);
        if (!ObjectResponse.isSuccess(parkObjectResponse)) {
            // Unlike the other execute overloads, an unknown park here is thrown as a
            // ResponseBodyException "402" rather than returned as a failed response.
            throw new ResponseBodyException("402", "车场不存在");
        }
        Long parkId = parkObjectResponse.getData().getId();
        String open = open(switchType, parkId, parkCode, serialNumber, plateNum);
        // Success is tied to the exact string "success"; any other return value gives code "3006".
        if ("success".equals(open)) {
            return ObjectResponse.success();
        }
        return ObjectResponse.failed("3006");
    }

    @Override
    public String open(Integer switchType, Long parkId, String parkCode, String serialNumber, String plateNum) {
        // Each call without a sequence id draws a fresh random one in the same six-digit range as
        // execute.
        return open(switchType, parkId, parkCode, serialNumber, plateNum, RandomUtils.nextInt(100000, 1000000), null);
    }

    @Override
    public String open(Integer switchType, Long parkId, String parkCode, String serialNumber, String plateNum,
            String topic) {
        return open(switchType, parkId, parkCode, serialNumber, plateNum, RandomUtils.nextInt(100000, 1000000), topic);
    }

    @Override
    public String open(Integer switchType, Long parkId, String parkCode, String serialNumber, String plateNum,
            Integer sequenceId, String topic) {
        StrobeRequest request = new StrobeRequest();
        request.setDeviceId(serialNumber);
        request.setPlateNo(plateNum);
        log.info("准备调用开闸服务 - 设备序列号: {}, 车牌号: {}", serialNumber, plateNum);
        // The message holds only device id and plate number, so switchType, parkId, sequenceId and
        // topic do not affect what is published.
        redisTemplate.convertAndSend("dahuastrobeopen", JSON.toJSONString(request));
        return "success";
    }

    @Override
    public ObjectResponse<RemoteSwitchResponse> secondOpen(RemoteSwitchRequest remoteSwitchRequest, Long parkId, String parkCode,String serialNumber) {
        StrobeRequest request = new StrobeRequest();
        request.setDeviceId(serialNumber);
        request.setPlateNo(remoteSwitchRequest.getPlateNum());
        log.info("准备调用开闸服务 - 设备序列号: {}, 车牌号: {}", serialNumber, remoteSwitchRequest.getPlateNum());
        redisTemplate.convertAndSend("dahuastrobeopen", JSON.toJSONString(request));
        // After publishing the same message as open, this method returns the failed response with
        // code "3006".
        return ObjectResponse.failed("3006");
    }

    @Override
    public void dealResponse(P2cBaseResponse<String> p2cBaseResponse, Long parkId, String parkCode, String deviceNo) {
        // The reply is processed under the remote switch command type, whatever device number is
        // passed in.
        downHandle.dealResponse(p2cBaseResponse, parkId, FullCloudDownCmdEnum.远程开关闸.getCmdType());
    }
}
