/*
 * Answers a device keep-alive. It resolves the device by serial number as an MQTT P2C device, or
 * as an FSC device when that lookup fails with error code 12001. It then builds a version-20
 * heartbeat request carrying the device's own timestamp and runs it through the matching heartbeat
 * service, reducing the result to success or failure.
 */
package com.ellerix.park.service.report.full.impl;

import com.ellerix.cloudcenter.domain.enumeration.CodeEnum;
import com.ellerix.cloudcenter.domain.enumeration.P2cVersionEnum;
import com.ellerix.cloudcenter.domain.response.p2c.HeartbeatResponse;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.domain.request.P2cBaseRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.park.domain.request.HeartbeatRequest;
import com.ellerix.park.domain.vo.full.KeepAliveVo;
import com.ellerix.park.service.handle.FscOperHandle;
import com.ellerix.park.service.handle.P2cOperHandle;
import com.ellerix.park.service.report.fsc.impl.FscHeartbeatServiceImpl;
import com.ellerix.park.service.report.full.FullHeartbeatService;
import com.ellerix.park.service.report.p2c.impl.HeartbeatServiceImpl;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

/**
 *  心跳 Service
 *
 */
@Slf4j
@Service
@AllArgsConstructor
public class FullHeartbeatServiceImpl implements FullHeartbeatService {

    private final HeartbeatServiceImpl heartbeatService;

    private final FscHeartbeatServiceImpl fscHeartbeatService;

    private final P2cOperHandle p2cOperHandle;

    private final FscOperHandle fscOperHandle;

    @Override
    public ObjectResponse<?> heartbeat(KeepAliveVo keepAliveVo, String sn) {
        // type 1 marks a P2C device and 10 an FSC device, and it picks the heartbeat service
        // below.
        int type = 1;
        TokenDeviceVo deviceToken;
        try {
            deviceToken = p2cOperHandle.getAndCacheDevice(sn, TokenDeviceVo.ProtocolTypeEnum.MQTT);
        } catch (ResponseBodyException e) {
            // 非p2c设备时按fsc设备处理
            if(!"12001".equals(e.getErrCode())){
                // Only error code 12001 switches to the FSC lookup; any other lookup error reaches
                // the caller.
                throw e;
            }
            deviceToken = fscOperHandle.getAndCacheDevice(sn);
            type = 10;
        }

        /** 心跳时间 **/
        HeartbeatRequest heartbeatRequest = new HeartbeatRequest();
        heartbeatRequest.setVersion(P2cVersionEnum.版本20.getVersion());
        heartbeatRequest.setDeviceTime(keepAliveVo.getTimestamp());
        P2cBaseRequest<HeartbeatRequest> request = new P2cBaseRequest<>();
        request.setBizContent(heartbeatRequest);
        P2cBaseResponse<HeartbeatResponse> response;
        if(type == 1){
            response = heartbeatService.execute(deviceToken, request);
        }else{
            response = fscHeartbeatService.execute(deviceToken,request);
        }
        // Only the 成功 code counts as success, and any other code returns a failed response.
        if(response.getCode().equals(CodeEnum.成功.getCode())){
            return ObjectResponse.success();
        }else {
            return ObjectResponse.failed();
        }
    }

}
