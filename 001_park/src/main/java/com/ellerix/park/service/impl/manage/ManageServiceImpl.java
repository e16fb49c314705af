/*
 * Implements the cloud lane-management API by choosing, for each call, one of three
 * CloudManageService implementations from the park's data-collection type and delegating the call
 * to it unchanged. The choice comes from publicHandle.cloudType on every call, and this class
 * keeps no per-park state of its own. An unsupported type ends the call with a
 * ResponseBodyException before any implementation is touched. offLineExit is the only method that
 * builds a request of its own, and it then goes through the normal allowExit routing.
 */
package com.ellerix.park.service.impl.manage;

import com.ellerix.cloudcenter.api.ManageService;
import com.ellerix.cloudcenter.domain.enumeration.DataCollectionEnum;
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
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.park.service.handle.PublicHandle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 车道管理：按车场接入方式（park_config.data_collection）分派到端云、纯云或大华的实现
 */
@Service
public class ManageServiceImpl implements ManageService {

    private static final Logger log = LoggerFactory.getLogger(ManageServiceImpl.class);

    @Autowired
    private PublicHandle publicHandle;
    @Lazy
    @Autowired
    @Qualifier("p2CloudManageImpl")
    private CloudManageService p2CloudManageService;
    @Lazy
    @Autowired
    @Qualifier("fullCloudManageImpl")
    private CloudManageService fullCloudManageService;
    @Lazy
    @Autowired
    @Qualifier("daHuaCloudManageImpl")
    private CloudManageService daHuaCloudManageService;

    /**
     * Maps the data-collection type to an implementation, for example the 端云 type to
     * p2CloudManageImpl and 纯云 to fullCloudManageImpl. A type matching none of the three enum
     * values is logged and thrown as a "402" ResponseBodyException, not returned as a failed
     * response.
     */
    private CloudManageService route(String parkCode) {
        int dataCollection = publicHandle.cloudType(parkCode);
        if (DataCollectionEnum.端云.getType() == dataCollection) {
            return p2CloudManageService;
        }
        if (DataCollectionEnum.纯云.getType() == dataCollection) {
            return fullCloudManageService;
        }
        if (DataCollectionEnum.大华.getType() == dataCollection) {
            return daHuaCloudManageService;
        }
        log.info("[车道管理] 车场[{}]接入方式[{}]不支持", parkCode, dataCollection);
        throw new ResponseBodyException("402", "车场接入方式不支持");
    }

    @Override
    public ObjectResponse<EnexCarInfoBaseResponse> getCarInfoFromRedis(String parkCode, String aisleCode, Integer type, String topic) {
        // This method and the ones below differ only in where the park code comes from: a
        // parameter here, a request getter in the request-based methods. The routed implementation
        // receives the original arguments.
        return route(parkCode).getCarInfoFromRedis(parkCode, aisleCode, type, topic);
    }

    @Override
    public ObjectResponse<EnterCarInfoResponse> getCarEnterTraceFromRedis(String parkCode, String channelId) {
        return route(parkCode).getCarEnterTraceFromRedis(parkCode, channelId);
    }

    @Override
    public ObjectResponse<EnexCarInfoBaseResponse> getCarInfoFromCamera(String parkCode, String aisleCode, Integer type, String topic) {
        return route(parkCode).getCarInfoFromCamera(parkCode, aisleCode, type, topic);
    }

    @Override
    public ObjectResponse<String> getCarInfoFromCameraAsync(String parkCode, String version, String serialNumber, String channelCode, Integer channelType) {
        return route(parkCode).getCarInfoFromCameraAsync(parkCode, version, serialNumber, channelCode, channelType);
    }

    @Override
    public ObjectResponse<Object> getCarExitInfoFromCacheByOrderNum(String parkCode, String orderNum) {
        return route(parkCode).getCarExitInfoFromCacheByOrderNum(parkCode, orderNum);
    }

    @Override
    public ObjectResponse<Void> allowEnter(DataEnterRequest enterRequest) {
        return route(enterRequest.getParkCode()).allowEnter(enterRequest);
    }

    @Override
    public ObjectResponse<Void> allowExit(DataExitRequest exitRequest) {
        return route(exitRequest.getParkCode()).allowExit(exitRequest);
    }

    @Override
    public ObjectResponse<PullfeeResponse> pullFee(PullfeeRequest pullfeeRequest) {
        return route(pullfeeRequest.getParkCode()).pullFee(pullfeeRequest);
    }

    @Override
    public ObjectResponse<Void> callVoiceReport(VoiceReportRequest voiceReportRequest) {
        return route(voiceReportRequest.getParkCode()).callVoiceReport(voiceReportRequest);
    }

    @Override
    public ObjectResponse<Void> requestOpenBrake(OpenBrakeRequest openBrakeRequest) {
        return route(openBrakeRequest.getParkCode()).requestOpenBrake(openBrakeRequest);
    }

    @Override
    public ObjectResponse<Void> requestCloseBrake(CloseBrakeRequest closeBrakeRequest) {
        return route(closeBrakeRequest.getParkCode()).requestCloseBrake(closeBrakeRequest);
    }

    @Override
    public ObjectResponse<Void> modifyCacheFee(ModifyFeeRequest modifyFeeRequest) {
        return route(modifyFeeRequest.getParkCode()).modifyCacheFee(modifyFeeRequest);
    }

    @Override
    public ObjectResponse<Void> applyNoPlateEnter(ApplyNoPlateEnterRequest applyNoPlateEnterRequest) {
        return route(applyNoPlateEnterRequest.getParkCode()).applyNoPlateEnter(applyNoPlateEnterRequest);
    }

    @Override
    public ObjectResponse<Void> fleetMode(String parkCode, Long parkId, String sn, Integer enable) {
        return route(parkCode).fleetMode(parkCode, parkId, sn, enable);
    }

    /**
     * 登记出场：按离线离场交给所在接入方式的放行离场，不开闸、不屏显
     */
    @Override
    public ObjectResponse<Void> offLineExit(OfflineExitRequest offlineExitRequest) {
        // Only park, aisle, plate and order number are carried over. Every other DataExitRequest
        // field keeps its default, and the offline flag tells the routed allowExit that this is a
        // registered exit.
        DataExitRequest exitRequest = new DataExitRequest();
        exitRequest.setParkCode(offlineExitRequest.getParkCode());
        exitRequest.setAisleCode(offlineExitRequest.getAisleCode());
        exitRequest.setPlateNum(offlineExitRequest.getPlateNum());
        exitRequest.setOrderNum(offlineExitRequest.getOrderNum());
        exitRequest.setOffLine(true);
        // Calling allowExit, not route directly, gives the offline exit the same park-code routing
        // and unsupported-type error as a normal exit.
        return allowExit(exitRequest);
    }
}
