package com.ellerix.partner.api;

import com.ellerix.cloudcenter.domain.request.CarEnterRequest;
import com.ellerix.cloudcenter.domain.request.CarExitRequest;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.partner.domain.chaolian.DeviceStateRequest;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the third-party vendor's own API (an outside server): each device state, enter and
 * exit push is logged and kept in memory, nothing leaves this machine, and the push is answered
 * as received.
 */
@Service
public class LocalVendorApiService implements ChaoLianService {

    private static final Logger log = LoggerFactory.getLogger(LocalVendorApiService.class);

    private final List<DeviceStateRequest> deviceStates = new CopyOnWriteArrayList<>();
    private final List<CarEnterRequest> enters = new CopyOnWriteArrayList<>();
    private final List<CarExitRequest> exits = new CopyOnWriteArrayList<>();

    @Override
    public ObjectResponse<Void> deviceStateRequest(DeviceStateRequest request) {
        log.info("[第三方厂商替身] 设备状态: {}", request);
        deviceStates.add(request);
        return ObjectResponse.success();
    }

    @Override
    public ObjectResponse<Void> enterRequest(TokenDeviceVo deviceToken, CarEnterRequest request) {
        log.info("[第三方厂商替身] 入场, deviceNo[{}]: {}", deviceToken.getDeviceNo(), request);
        enters.add(request);
        return ObjectResponse.success();
    }

    @Override
    public ObjectResponse<Void> exitRequest(TokenDeviceVo deviceToken, CarExitRequest request) {
        log.info("[第三方厂商替身] 出场, deviceNo[{}]: {}", deviceToken.getDeviceNo(), request);
        exits.add(request);
        return ObjectResponse.success();
    }

    public List<DeviceStateRequest> getDeviceStates() {
        return deviceStates;
    }

    public List<CarEnterRequest> getEnters() {
        return enters;
    }

    public List<CarExitRequest> getExits() {
        return exits;
    }
}
