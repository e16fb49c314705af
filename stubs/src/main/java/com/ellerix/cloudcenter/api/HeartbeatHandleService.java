package com.ellerix.cloudcenter.api;

import com.ellerix.common.domain.response.ObjectResponse;

/**
 * Stand-in for the remote interface that triggers the periodic device and park heartbeat check.
 */
public interface HeartbeatHandleService {
    ObjectResponse execute(String param);
}
