package com.ellerix.park.service.report;

import com.ellerix.cloudcenter.domain.request.CarEnterRequest;
import com.ellerix.cloudcenter.domain.response.p2c.CarEnexResponse;

/**
 * Runs a camera (P2C) car entry through the entry flow (CarEnterHandler).
 */
public interface CarEnterExecutor {

    CarEnexResponse execute(CarEnterRequest enterRequest, String deviceNo, String version);
}
