package com.ellerix.cloudcenter.api;

import com.ellerix.cloudcenter.domain.request.ApplyNoPlateEnterRequest;
import com.ellerix.cloudcenter.domain.request.OfflineExitRequest;
import com.ellerix.cloudcenter.domain.request.OpenBrakeRequest;
import com.ellerix.common.domain.response.ObjectResponse;

/**
 * Stand-in for the cloud centre's remote interface of lane management operations (camera capture, gate, offline exit, no-plate entry).
 */
public interface ManageService {
    ObjectResponse<String> getCarInfoFromCameraAsync(String parkCode, String version, String serialNumber, String channelCode, Integer channelType);

    ObjectResponse<Void> offLineExit(OfflineExitRequest offlineExitRequest);

    ObjectResponse<Void> applyNoPlateEnter(ApplyNoPlateEnterRequest applyNoPlateEnterRequest);

    ObjectResponse<Void> requestOpenBrake(OpenBrakeRequest openBrakeRequest);
}
