package com.ellerix.open.api;

import com.ellerix.common.domain.response.ObjectResponse;

/** Stand-in for the open service's Aliyun IoT down interface to parking robots. */
public interface AliIotRpcRobotDownService {

    ObjectResponse queryDevicePro(String propertyName);
}
