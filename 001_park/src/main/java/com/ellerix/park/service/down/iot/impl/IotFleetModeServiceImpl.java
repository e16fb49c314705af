/*
 * Sends the fleet-mode switch to one camera through aliyunIotRpcService.commonDown. The payload is
 * a map of messageId and enable, sent with the 车队模式下发 command code and the device number, and the
 * RPC response is returned as is.
 */
package com.ellerix.park.service.down.iot.impl;

import com.ellerix.cloudcenter.domain.enumeration.P2cDownCmdEnum;
import com.ellerix.cloudcenter.domain.request.p2c.FleetModeRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.open.api.AliyunIotRpcService;
import com.ellerix.park.service.down.iot.IotDownService;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 车队模式经IoT下发到相机
 */
@Service("iotFleetModeServiceImpl")
public class IotFleetModeServiceImpl implements IotDownService<FleetModeRequest> {

    @Resource
    private AliyunIotRpcService aliyunIotRpcService;

    @Override
    public ObjectResponse<?> send(FleetModeRequest payload, String deviceNo, String messageId) {
        Map<String, Object> request = new HashMap<>();
        request.put("messageId", messageId);
        request.put("enable", payload.getEnable());
        return aliyunIotRpcService.commonDown(request, P2cDownCmdEnum.车队模式下发.getCmd(), deviceNo);
    }
}
