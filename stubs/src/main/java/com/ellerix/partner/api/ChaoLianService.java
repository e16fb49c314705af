package com.ellerix.partner.api;

import com.ellerix.cloudcenter.domain.request.CarEnterRequest;
import com.ellerix.cloudcenter.domain.request.CarExitRequest;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.partner.domain.chaolian.DeviceStateRequest;

/** Stand-in for the partner service's ChaoLian (third-party vendor) interface. */
public interface ChaoLianService {

    ObjectResponse<Void> deviceStateRequest(DeviceStateRequest request);

    ObjectResponse<Void> enterRequest(TokenDeviceVo deviceToken, CarEnterRequest request);

    ObjectResponse<Void> exitRequest(TokenDeviceVo deviceToken, CarExitRequest request);
}
