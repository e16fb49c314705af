package com.ellerix.cloudcenter.api.aiot;

import com.ellerix.cloudcenter.domain.request.p2c.RegisterDeviceRequest;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.cloudcenter.domain.response.p2c.RegisterDeviceResponse;
import com.ellerix.common.domain.request.P2cBaseRequest;
import com.ellerix.common.domain.response.ObjectResponse;

/**
 * Stand-in for the IoT platform's remote interface of camera (P2C) registrations, status changes, reports and replies.
 */
public interface AliIoTDeviceService {
    P2cBaseResponse<RegisterDeviceResponse> registerDevice(P2cBaseRequest<RegisterDeviceRequest> baseRequest, String parkCode, String serialNumber);

    ObjectResponse<Void> deviceStatus(String serialNumber, Long eventTime, Integer type);

    <R> P2cBaseResponse<R> redirect(P2cBaseRequest<?> baseRequest, String sn);

    void dealResponse(String sn, String cmd, String respData);
}
