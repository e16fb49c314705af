package com.ellerix.cloudcenter.api;

import com.ellerix.cloudcenter.domain.request.ApplyNoPlateEnterRequest;
import com.ellerix.cloudcenter.domain.request.CloseBrakeRequest;
import com.ellerix.cloudcenter.domain.request.DataEnterRequest;
import com.ellerix.cloudcenter.domain.request.DataExitRequest;
import com.ellerix.cloudcenter.domain.request.ModifyFeeRequest;
import com.ellerix.cloudcenter.domain.request.OfflineExitRequest;
import com.ellerix.cloudcenter.domain.request.OpenBrakeRequest;
import com.ellerix.cloudcenter.domain.request.PullfeeRequest;
import com.ellerix.cloudcenter.domain.request.VoiceReportRequest;
import com.ellerix.cloudcenter.domain.response.EnexCarInfoBaseResponse;
import com.ellerix.cloudcenter.domain.response.EnterCarInfoResponse;
import com.ellerix.cloudcenter.domain.response.PullfeeResponse;
import com.ellerix.common.domain.response.ObjectResponse;

/**
 * Stand-in for the cloud centre's remote interface of lane management operations (camera capture, gate, offline exit, no-plate entry).
 */
public interface ManageService {
    ObjectResponse<EnexCarInfoBaseResponse> getCarInfoFromRedis(String parkCode, String aisleCode, Integer type, String topic);

    ObjectResponse<EnterCarInfoResponse> getCarEnterTraceFromRedis(String parkCode, String channelId);

    ObjectResponse<EnexCarInfoBaseResponse> getCarInfoFromCamera(String parkCode, String aisleCode, Integer type, String topic);

    ObjectResponse<String> getCarInfoFromCameraAsync(String parkCode, String version, String serialNumber, String channelCode, Integer channelType);

    ObjectResponse<Object> getCarExitInfoFromCacheByOrderNum(String parkCode, String orderNum);

    ObjectResponse<Void> allowEnter(DataEnterRequest enterRequest);

    ObjectResponse<Void> allowExit(DataExitRequest exitRequest);

    ObjectResponse<PullfeeResponse> pullFee(PullfeeRequest pullfeeRequest);

    ObjectResponse<Void> callVoiceReport(VoiceReportRequest voiceReportRequest);

    ObjectResponse<Void> requestCloseBrake(CloseBrakeRequest closeBrakeRequest);

    ObjectResponse<Void> modifyCacheFee(ModifyFeeRequest modifyFeeRequest);

    ObjectResponse<Void> fleetMode(String parkCode, Long parkId, String sn, Integer enable);

    ObjectResponse<Void> offLineExit(OfflineExitRequest offlineExitRequest);

    ObjectResponse<Void> applyNoPlateEnter(ApplyNoPlateEnterRequest applyNoPlateEnterRequest);

    ObjectResponse<Void> requestOpenBrake(OpenBrakeRequest openBrakeRequest);
}
