package com.ellerix.cloudcenter.api;

import com.ellerix.cloudcenter.domain.request.BatchUpgradeRequest;
import com.ellerix.cloudcenter.domain.request.DeviceUpgradeRequest;
import com.ellerix.cloudcenter.domain.request.FirmwareListRequest;
import com.ellerix.cloudcenter.domain.request.SaveFirmwareRequest;
import com.ellerix.cloudcenter.domain.request.UpgradeLogListRequest;
import com.ellerix.cloudcenter.domain.response.BatchUpgradeValidateResponse;
import com.ellerix.cloudcenter.domain.response.DeviceListDTO;
import com.ellerix.cloudcenter.domain.response.FirmwareListResponse;
import com.ellerix.cloudcenter.domain.response.SupportUpgradeDeviceResponse;
import com.ellerix.cloudcenter.domain.response.UpgradeLogListResponse;
import com.ellerix.cloudcenter.domain.response.ValidateUpgradeResponse;
import com.ellerix.cloudcenter.domain.response.ValidateVersionResponse;
import com.ellerix.common.domain.Page;
import com.ellerix.common.domain.response.ObjectResponse;
import java.util.List;

/**
 * Stand-in for the remote interface of device management: firmware, upgrades and their logs.
 */
public interface IDeviceManageService {
    ObjectResponse upgrade(DeviceUpgradeRequest deviceUpgradeRequest);

    ObjectResponse batchUpgrade(BatchUpgradeRequest batchUpgradeRequest);

    ObjectResponse<BatchUpgradeValidateResponse> batchUpgradeValidate(String sns);

    ObjectResponse<Page<FirmwareListResponse>> firmwareList(FirmwareListRequest firmwareListRequest);

    ObjectResponse saveFirmware(SaveFirmwareRequest saveFirmwareRequest);

    ObjectResponse<List<String>> findByProductModelId(Integer productModelId);

    ObjectResponse upgradeProgress(String taskId);

    ObjectResponse<ValidateVersionResponse> validateVersion(Integer productModelId, String firmwareVersion);

    ObjectResponse<ValidateUpgradeResponse> validateUpgrade(String sn);

    ObjectResponse<List<SupportUpgradeDeviceResponse>> supportUpgradeDevice(List<DeviceListDTO> deviceListDTO);

    ObjectResponse reUpgrade(String taskId);

    ObjectResponse<Page<UpgradeLogListResponse>> upgradeLogList(UpgradeLogListRequest upgradeLogListRequest);
}
