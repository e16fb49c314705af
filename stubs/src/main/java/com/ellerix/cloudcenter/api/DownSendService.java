package com.ellerix.cloudcenter.api;

import com.ellerix.common.domain.SendRequest;
import com.ellerix.common.domain.response.ObjectResponse;

/**
 * Stand-in for the remote interface through which the platform sends down commands to a park's lane devices.
 */
public interface DownSendService {
    ObjectResponse<?> send(SendRequest sendRequest);
}
