package com.ellerix.cloudcenter.api;

import com.ellerix.cloudcenter.domain.response.QueryExitPlateNumResponse;
import com.ellerix.common.domain.response.ObjectResponse;

/**
 * Stand-in for the cloud centre's remote interface that tells which plate is waiting at an exit lane.
 */
public interface QueryExitPlateNumService {
    ObjectResponse<QueryExitPlateNumResponse> query(String parkCode, String channelId);
}
