package com.ellerix.cloudcenter.api;

import com.ellerix.cloudcenter.domain.request.CarEnterRequest;
import com.ellerix.cloudcenter.domain.request.CarExitRequest;
import com.ellerix.cloudcenter.domain.response.p2c.CarEnexResponse;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.domain.request.P2cBaseRequest;

/**
 * Stand-in for the remote interface that mocks a camera's car enter and exit reports.
 */
public interface MockCarEnexService {
    P2cBaseResponse<CarEnexResponse> enter(TokenDeviceVo deviceToken, P2cBaseRequest<CarEnterRequest> baseRequest);

    P2cBaseResponse<CarEnexResponse> exit(TokenDeviceVo deviceToken, P2cBaseRequest<CarExitRequest> baseRequest);
}
