/*
 * Routes car entry and exit reports through the MockCarEnexService API by handing them straight to
 * the real CarEnterServiceImpl and CarExitServiceImpl report handlers, so mock traffic runs the
 * same logic as real traffic.
 */
package com.ellerix.park.service.impl;

import com.ellerix.cloudcenter.api.MockCarEnexService;
import com.ellerix.cloudcenter.domain.request.CarEnterRequest;
import com.ellerix.cloudcenter.domain.request.CarExitRequest;
import com.ellerix.cloudcenter.domain.response.p2c.CarEnexResponse;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.domain.request.P2cBaseRequest;
import com.ellerix.park.service.report.p2c.impl.CarEnterServiceImpl;
import com.ellerix.park.service.report.p2c.impl.CarExitServiceImpl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MockCarEnexServiceImpl implements MockCarEnexService {

    @Autowired
    private CarEnterServiceImpl carEnterService;

    @Autowired
    private CarExitServiceImpl carExitService;

    /**
     * Passes the device token and request unchanged to the entry handler and returns its response
     * as is.
     */
    @Override
    public P2cBaseResponse<CarEnexResponse> enter(TokenDeviceVo deviceToken, P2cBaseRequest<CarEnterRequest> baseRequest) {
        return carEnterService.execute(deviceToken, baseRequest);
    }

    /**
     * Same pass-through as enter, but to the exit handler.
     */
    @Override
    public P2cBaseResponse<CarEnexResponse> exit(TokenDeviceVo deviceToken,
                                                 P2cBaseRequest<CarExitRequest> baseRequest) {
        return carExitService.execute(deviceToken, baseRequest);
    }

}
