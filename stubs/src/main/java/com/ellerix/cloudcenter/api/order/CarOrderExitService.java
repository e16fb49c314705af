package com.ellerix.cloudcenter.api.order;

import com.ellerix.cloudcenter.domain.request.CarExitRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import java.util.Map;

/**
 * Stand-in for the remote interface that closes the order of a camera (P2C) car exit.
 */
public interface CarOrderExitService {
    ObjectResponse<Map<String, Object>> exit(CarExitRequest exitRequest);

    ObjectResponse<Map<String, Object>> exceptionExit(CarExitRequest exitRequest, Integer oddStatus);

    void sendWebsocketMessage(CarExitRequest exitRequest, String type, Integer openFlag, Integer showPay);
}
