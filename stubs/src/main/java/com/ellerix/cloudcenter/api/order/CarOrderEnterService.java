package com.ellerix.cloudcenter.api.order;

import com.ellerix.cloudcenter.domain.request.CarEnterRequest;
import com.ellerix.cloudcenter.domain.response.p2c.CarEnterResult;
import com.ellerix.common.domain.response.ObjectResponse;

/**
 * Stand-in for the remote interface that creates the entry order of a camera (P2C) car enter.
 */
public interface CarOrderEnterService {
    default ObjectResponse<CarEnterResult> enter(CarEnterRequest enterRequest) {
        throw new UnsupportedOperationException("enter is served by the carOrderEnterService bean");
    }

    void sendWebsocketMessage(CarEnterRequest enterRequest, Integer allow);
}
