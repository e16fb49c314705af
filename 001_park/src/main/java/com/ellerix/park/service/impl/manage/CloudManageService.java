/*
 * Declares the park-side operations for a channel: reading a vehicle's entry or exit data from
 * cache or from the camera, allowing entry and exit, pulling and modifying fees, voice reports,
 * opening and closing the barrier, no-plate entry and fleet mode. Every method returns an
 * ObjectResponse, so callers read the outcome from its code, message and data. Channels are named
 * by park code plus an aisle or channel code.
 */
package com.ellerix.park.service.impl.manage;

import com.ellerix.cloudcenter.domain.request.ApplyNoPlateEnterRequest;
import com.ellerix.cloudcenter.domain.request.CloseBrakeRequest;
import com.ellerix.cloudcenter.domain.request.DataEnterRequest;
import com.ellerix.cloudcenter.domain.request.DataExitRequest;
import com.ellerix.cloudcenter.domain.request.ModifyFeeRequest;
import com.ellerix.cloudcenter.domain.request.OpenBrakeRequest;
import com.ellerix.cloudcenter.domain.request.PullfeeRequest;
import com.ellerix.cloudcenter.domain.request.VoiceReportRequest;
import com.ellerix.cloudcenter.domain.response.EnexCarInfoBaseResponse;
import com.ellerix.cloudcenter.domain.response.EnterCarInfoResponse;
import com.ellerix.cloudcenter.domain.response.PullfeeResponse;
import com.ellerix.common.domain.response.ObjectResponse;

public interface CloudManageService {

    /**
     * type selects the entry or exit record; topic goes with the camera trigger that
     * FullCloudManageImpl sends when nothing is cached.
     */
    ObjectResponse<EnexCarInfoBaseResponse> getCarInfoFromRedis(String parkCode, String aisleCode, Integer type, String topic);

    ObjectResponse<EnterCarInfoResponse> getCarEnterTraceFromRedis(String parkCode, String channelId);

    ObjectResponse<EnexCarInfoBaseResponse> getCarInfoFromCamera(String parkCode, String aisleCode, Integer type, String topic);

    /**
     * Returns a String payload from the asynchronous camera call instead of car data.
     */
    ObjectResponse<String> getCarInfoFromCameraAsync(String parkCode, String deviceNo, String traceId, String aisleCode, Integer type);

    ObjectResponse<Object> getCarExitInfoFromCacheByOrderNum(String parkCode, String orderNum);

    ObjectResponse<Void> allowEnter(DataEnterRequest enterRequest);

    ObjectResponse<Void> allowExit(DataExitRequest exitRequest);

    ObjectResponse<PullfeeResponse> pullFee(PullfeeRequest pullfeeRequest);

    ObjectResponse<Void> callVoiceReport(VoiceReportRequest voiceReportRequest);

    ObjectResponse<Void> requestOpenBrake(OpenBrakeRequest openBrakeRequest);

    ObjectResponse<Void> requestCloseBrake(CloseBrakeRequest closeBrakeRequest);

    /**
     * Overwrites the cached channel fee with the fee carried in the request.
     */
    ObjectResponse<Void> modifyCacheFee(ModifyFeeRequest modifyFeeRequest);

    ObjectResponse<Void> applyNoPlateEnter(ApplyNoPlateEnterRequest applyNoPlateEnterRequest);

    /**
     * enable is sent in a fleet-mode request to the device identified by sn.
     */
    ObjectResponse<Void> fleetMode(String parkCode,Long parkId, String sn,Integer enable);
}
