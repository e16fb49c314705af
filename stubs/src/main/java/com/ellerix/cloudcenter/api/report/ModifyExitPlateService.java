package com.ellerix.cloudcenter.api.report;

import com.ellerix.common.domain.response.ObjectResponse;

/**
 * Stand-in for the remote interface that corrects the plate of a car at an exit lane.
 */
public interface ModifyExitPlateService {
    ObjectResponse<Object> exitCorrectPlate(String parkCode, String channelCode, String oldPlateNum, String newPlateNum);
}
