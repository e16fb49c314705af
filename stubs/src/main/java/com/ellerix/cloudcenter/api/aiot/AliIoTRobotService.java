package com.ellerix.cloudcenter.api.aiot;

import com.ellerix.common.domain.response.ObjectResponse;

/**
 * Stand-in for the IoT platform's remote interface of robot events, status changes and property queries.
 */
public interface AliIoTRobotService {
    String eventReport(String args, String cmd, String serialNumber);

    ObjectResponse deviceStatus(String serialNumber, Long eventTime, Integer type);

    ObjectResponse queryDevicePro(String propertyName);
}
