/*
 * Manages firmware for parking devices: it stores firmware records, creates and sends upgrade
 * tasks, checks whether devices can be upgraded, and lists firmware and upgrade logs as pages. A
 * device's product model name is turned into an integer model id through dictionary items, and
 * that id selects the firmware rows. Each upgrade is one task row keyed by a short taskId, with
 * status moving from pending or in progress to failed. Batch methods call the single-device
 * methods once per comma-separated serial number. The ten-minute running-task window in upgrade
 * and validateUpgrade decides when an earlier in-progress task stops blocking a new one.
 */
package com.ellerix.park.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.bean.copier.CopyOptions;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.ellerix.basics.api.DictionaryItemService;
import com.ellerix.basics.domain.dto.DictionaryItemDto;
import com.ellerix.basics.domain.entity.device.ParkDevice;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.api.IDeviceManageService;
import com.ellerix.cloudcenter.api.park.ParkDeviceService;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.enumeration.P2cVersionEnum;
import com.ellerix.cloudcenter.domain.request.BatchUpgradeRequest;
import com.ellerix.cloudcenter.domain.request.DeviceUpgradeRequest;
import com.ellerix.cloudcenter.domain.request.FirmwareListRequest;
import com.ellerix.cloudcenter.domain.request.SaveFirmwareRequest;
import com.ellerix.cloudcenter.domain.request.UpgradeLogListRequest;
import com.ellerix.cloudcenter.domain.request.p2c.UpgradeRequest;
import com.ellerix.cloudcenter.domain.response.BatchUpgradeValidateResponse;
import com.ellerix.cloudcenter.domain.response.DeviceListDTO;
import com.ellerix.cloudcenter.domain.response.FirmwareListResponse;
import com.ellerix.cloudcenter.domain.response.SupportUpgradeDeviceResponse;
import com.ellerix.cloudcenter.domain.response.UpgradeLogListResponse;
import com.ellerix.cloudcenter.domain.response.UpgradeProgressResponse;
import com.ellerix.cloudcenter.domain.response.ValidateUpgradeResponse;
import com.ellerix.cloudcenter.domain.response.ValidateVersionResponse;
import com.ellerix.common.domain.Page;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.common.utils.DateTools;
import com.ellerix.common.utils.UUIDTools;
import com.ellerix.common.validator.Validator;
import com.ellerix.park.dao.FileDao;
import com.ellerix.park.dao.FirmwareDao;
import com.ellerix.park.dao.FirmwareUpgradeDao;
import com.ellerix.park.domain.dto.FirmwareDTO;
import com.ellerix.park.domain.dto.FirmwareListDTO;
import com.ellerix.park.domain.dto.FirmwareUpgradeListDTO;
import com.ellerix.park.domain.entity.File;
import com.ellerix.park.domain.entity.Firmware;
import com.ellerix.park.domain.entity.FirmwareUpgrade;
import com.ellerix.park.service.down.p2c.impl.UpgradeServiceImpl;
import com.ellerix.park.service.handle.DeviceUpgradeHandle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service bean whose methods return ObjectResponse results instead of throwing for the
 * expected cases; a failed lookup becomes a failure code such as 400, 402 or 404.
 */
@Service
public class DeviceManageServiceImpl  implements IDeviceManageService {

    private static final Logger log = LoggerFactory.getLogger(DeviceManageServiceImpl.class);

    /**
     * Sends the upgrade command to a device for a given park; its ResponseBodyException carries
     * the error code and message passed back to callers.
     */
    @Autowired
    private UpgradeServiceImpl upgradeService;
    @Autowired
    private ParkService parkService;
    @Autowired
    private FirmwareDao firmwareDao;
    @Autowired
    private FirmwareUpgradeDao firmwareUpgradeDao;
    @Autowired
    private ParkDeviceService parkDeviceService;
    @Autowired
    private DictionaryItemService dictionaryItemService;
    /**
     * Supplies the progress of a task by taskId, and returns null when it has none.
     */
    @Autowired
    private DeviceUpgradeHandle deviceUpgradeHandle;
    @Autowired
    private FileDao fileDao;

    // 设备型号字典类型ID
    private int DICTIONARY_TYPEID = 8;

    /**
     * Shared by single, batch and retried upgrades.
     */
    @Override
    public ObjectResponse upgrade(DeviceUpgradeRequest deviceUpgradeRequest) {
        // Failed bean validation returns a bare 400 before any lookup is made.
        boolean validator = Validator.validate(deviceUpgradeRequest);
        if (!validator) {
            return ObjectResponse.failed("400");
        }
        // 判断设备是否存在
        ObjectResponse<ParkDevice> deviceObjectResponse = parkDeviceService.getDeviceBySerialNumber(deviceUpgradeRequest.getSn());
        if (!ObjectResponse.isSuccess(deviceObjectResponse)) {
            return ObjectResponse.failed("404", "设备不存在");
        }
        ParkDevice parkDevice = deviceObjectResponse.getData();
        // 获取parkId
        Long parkId = parkDevice.getParkId().longValue();
        // 从park-inout-device 获取 inandoutName
        ObjectResponse<ParkInoutdevice> inoutdeviceObjectResponse = parkService.getInoutDeviceById(parkDevice.getChannelId().longValue());
        if (!ObjectResponse.isSuccess(inoutdeviceObjectResponse)) {
            return ObjectResponse.failed("404", "通道不存在");
        }
        ParkInoutdevice parkInoutdevice = inoutdeviceObjectResponse.getData();

        // 判断升级包是否有对应的产品型号
        ObjectResponse<List<DictionaryItemDto>> dictionaryItems = dictionaryItemService.findListByTypeId(DICTIONARY_TYPEID);
        if (!ObjectResponse.isSuccess(dictionaryItems)) {
            return ObjectResponse.failed("402", "设备型号未配置");
        }
        // Matches the device's model name exactly against item text; when several items match,
        // only the first one is used.
        List<DictionaryItemDto> itemDtos = dictionaryItems.getData()
                .stream().filter(item -> item.getText().equals(parkDevice.getProductModel())).collect(Collectors.toList());
        if (itemDtos == null || itemDtos.size() == 0) {
            return ObjectResponse.failed("402", "不支持升级该型号设备");
        }
        DictionaryItemDto dictionaryItemDto = itemDtos.get(0);
        // 判断升级包是否有对应的版本号
        FirmwareDTO firmwareDTO = this.firmwareDao.selectByModelAndVer(
                dictionaryItemDto.getValue(), deviceUpgradeRequest.getNewFirmwareVer());
        // A firmware row without a file path is treated as missing, because the command has to
        // carry the path.
        if (firmwareDTO == null || firmwareDTO.getFilePath() == null) {
            return ObjectResponse.failed("402", "不存在该版本的升级包");
        }

        // An in-progress task blocks a new one for 600 seconds from its action time. For example,
        // 540 seconds passed gives 540 <= 600, so the request is rejected; after 660 seconds the
        // old task is marked failed with a timeout reason and the new task goes ahead.
        FirmwareUpgrade runningTask = this.firmwareUpgradeDao.selectTaskBySnAndStatus(
                deviceUpgradeRequest.getSn(), FirmwareUpgrade.StatusEnum.升级中.status);
        if (runningTask != null) {
            Date actionTime = runningTask.getActionTime();
            long now = DateTools.unixTimestamp();
            // 如果10分钟未响应, 则主动取消此次升级, 避免一直阻塞, 使用户无法再次进行升级操作
            if (now - (actionTime.getTime() / 1000) <= 10 * 60) {
                return ObjectResponse.failed("402", "当前设备正在升级，请勿重复操作");
            } else {
                runningTask.setStatus(FirmwareUpgrade.StatusEnum.升级失败.status);
                runningTask.setReason("设备响应超时");
                runningTask.setUpdateTime(new Date());
                this.firmwareUpgradeDao.updateById(runningTask);
            }
        }
        // A pending, scheduled task is replaced outright rather than blocking, so each device
        // keeps no more than the newest waiting task from this path.
        FirmwareUpgrade waitTask = this.firmwareUpgradeDao.selectTaskBySnAndStatus(
                deviceUpgradeRequest.getSn(), FirmwareUpgrade.StatusEnum.待升级.status);
        if (waitTask != null) {
            waitTask.setStatus(FirmwareUpgrade.StatusEnum.升级失败.status);
            waitTask.setReason("被新任务取消");
            waitTask.setUpdateTime(new Date());
            this.firmwareUpgradeDao.updateById(waitTask);
        }
        DateTime actionTime = DateUtil.parseDateTime(deviceUpgradeRequest.getActionTime());                

        long now = System.currentTimeMillis();
        boolean isNowAction = true; // 是否立即执行任务
        // Only a time strictly later than now schedules the task; a time equal to now or in the
        // past runs at once.
        if (actionTime.getTime() > now) {
            isNowAction = false;
        }
        // 在t_firmware_upgrade 新增一条管理记录
        FirmwareUpgrade firmwareUpgrade = new FirmwareUpgrade();
        firmwareUpgrade.setParkId(parkId);
        firmwareUpgrade.setSn(deviceUpgradeRequest.getSn());
        firmwareUpgrade.setDeviceType(deviceUpgradeRequest.getDeviceType());
        firmwareUpgrade.setChannelName(parkInoutdevice.getInandoutName());
        // Immediate tasks record the current time, which is the start point that the ten-minute
        // running-task checks measure from.
        firmwareUpgrade.setActionTime(isNowAction ? new Date() : actionTime);
        firmwareUpgrade.setOperAccount(deviceUpgradeRequest.getOperAccount());
        firmwareUpgrade.setProductModel(parkDevice.getProductModel());
        firmwareUpgrade.setSourceVer(parkDevice.getFirmwareVersion());
        firmwareUpgrade.setTargetVer(deviceUpgradeRequest.getNewFirmwareVer());
        firmwareUpgrade.setFileId(firmwareDTO.getFileId());
        // 设备状态为3时使用升级通道2, 否则使用通道1
        firmwareUpgrade.setUpgradeChannel(parkDevice.getStatus() == 3 ? 2 : 1);
        String taskId = UUIDTools.generateShortUuid();
        firmwareUpgrade.setTaskId(taskId);
        // Immediate tasks start as in progress and scheduled ones as pending; this status is what
        // the running and pending lookups above search for.
        firmwareUpgrade.setStatus(isNowAction ? FirmwareUpgrade.StatusEnum.升级中.status : FirmwareUpgrade.StatusEnum.待升级.status);
        // The task row is inserted before the command is sent; if sending fails the task is
        // marked failed and the failure is returned to the caller.
        this.firmwareUpgradeDao.insert(firmwareUpgrade);
        // The taskId is returned for both immediate and scheduled tasks, so the caller can later
        // query progress or retry.
        Map<String, String> ret = new HashMap<>();
        ret.put("taskId", taskId);
        // Nothing is sent for a scheduled task here; only the pending row is stored.
        if (isNowAction) {
            // 向设备发送升级指令
            UpgradeRequest upgradeRequest = new UpgradeRequest();
            upgradeRequest.setNewFirmwareVer(deviceUpgradeRequest.getNewFirmwareVer());
            upgradeRequest.setSendTime(DateTools.unixTimestamp());
            upgradeRequest.setFirmwarePath(firmwareDTO.getFilePath());
            // Size is sent as text, built from the stored file size.
            upgradeRequest.setFirmwareSize(String.valueOf(firmwareDTO.getFileSize()));
            upgradeRequest.setTaskId(taskId);
            upgradeRequest.setUpgradeChannel(firmwareUpgrade.getUpgradeChannel());
            try {
                this.upgradeService.execute(upgradeRequest, deviceUpgradeRequest.getSn(),parkId);
            } catch (ResponseBodyException re) {
                firmwareUpgrade.setStatus(FirmwareUpgrade.StatusEnum.升级失败.status);
                firmwareUpgrade.setReason(re.getMessage());
                firmwareUpgrade.setUpdateTime(new Date());
                this.firmwareUpgradeDao.updateById(firmwareUpgrade);
                return ObjectResponse.failed(re.getErrCode(), re.getMessage());
            }
        }
        return ObjectResponse.success(ret);
    }

    @Override
    public ObjectResponse batchUpgrade(BatchUpgradeRequest batchUpgradeRequest) {
        // Validates the batch request once; each serial number is then validated again inside
        // upgrade.
        boolean validator = Validator.validate(batchUpgradeRequest);
        if (!validator) {
            return ObjectResponse.failed("400");
        }
        String sns = batchUpgradeRequest.getSns();
        List<String> msgList = new ArrayList<>();
        // Serial numbers are processed in order, and each one commits its own task. A failure on
        // one does not stop the rest or undo the earlier ones.
        Arrays.stream(sns.split(",")).forEach(sn -> {
            DeviceUpgradeRequest deviceUpgradeRequest = new DeviceUpgradeRequest();
            // Same-named properties such as version, action time and operator are copied from the
            // batch request, and then the serial number is set per device.
            BeanUtil.copyProperties(batchUpgradeRequest, deviceUpgradeRequest);
            deviceUpgradeRequest.setSn(sn);
            ObjectResponse objectResponse = this.upgrade(deviceUpgradeRequest);
            if (!ObjectResponse.isSuccess(objectResponse)) {
                // A failure is recorded as "sn:message". For example, "A,B" with B unknown gives
                // "B:设备不存在".
                msgList.add(sn+":"+objectResponse.getMsg());
            }
        });
        // 是否全部成功
        if (msgList.size() != 0) {
            String msg = StringUtils.join(msgList.toArray(), ";");
            return ObjectResponse.failed("402", msg);
        }
        return ObjectResponse.success();
    }

    @Override
    public ObjectResponse<BatchUpgradeValidateResponse> batchUpgradeValidate(String sns) {
        // Only null is rejected. An empty string splits into one empty serial number and is
        // checked like any other.
        if (sns == null ) {
            return ObjectResponse.failed("400");
        }
        BatchUpgradeValidateResponse batchUpgradeValidateResponse =
                new BatchUpgradeValidateResponse();
        int upgradingCount = 0;
        int upgradableCount = 0;
        // The counts use only the success flag of validateUpgrade, not its isUpgrade field. An
        // offline device still gets a successful response, so it is counted as upgradable; only a
        // non-success response adds to upgradingCount.
        for (String sn : sns.split(",")) {
            ObjectResponse<ValidateUpgradeResponse> objectResponse =
                    this.validateUpgrade(sn);
            if (ObjectResponse.isSuccess(objectResponse)) {
                upgradableCount += 1;
            } else {
                upgradingCount += 1;
            }
        }
        batchUpgradeValidateResponse.setUpgradableCount(upgradableCount);
        batchUpgradeValidateResponse.setUpgradingCount(upgradingCount);
        return ObjectResponse.success(batchUpgradeValidateResponse);
    }


    @Override
    public ObjectResponse<Page<FirmwareListResponse>> firmwareList(
            FirmwareListRequest firmwareListRequest) {

        // PageHelper pages the next query run on this thread, so the DAO call must come right
        // after startPage with no other query in between.
        PageHelper.startPage(firmwareListRequest.getPageNo(), firmwareListRequest.getPageSize());
        List<FirmwareListDTO> firmwareListDTOS = this.firmwareDao
                .selectListByParam(firmwareListRequest.getProductModelId(), firmwareListRequest.getFirmwareVersion(), firmwareListRequest.getStartTime(), firmwareListRequest.getEndTime());
        // An empty result is reported as a 404 failure rather than as an empty page.
        if (CollectionUtil.isEmpty(firmwareListDTOS)) {
            return ObjectResponse.failed("404");
        } else {
            // PageInfo reads the total and the page count from the paged list that the query
            // returned.
            PageInfo pageInfo = new PageInfo(firmwareListDTOS);
            Page<FirmwareListResponse> page = new Page<>();
            List<FirmwareListResponse> respList = new ArrayList<>();
            firmwareListDTOS
                    .forEach(dto -> {
                        FirmwareListResponse firmwareListResponse = new FirmwareListResponse();
                        // Null fields in the DTO are skipped, so they leave the response's
                        // defaults in place.
                        BeanUtil.copyProperties(dto,firmwareListResponse, CopyOptions.create().setIgnoreNullValue(true));
                        respList.add(firmwareListResponse);
                    });
            page.setRows(respList);
            page.setTotal(pageInfo.getTotal());
            page.setTotalPage(pageInfo.getPages());
            return ObjectResponse.success(page);
        }
    }

    @Override
    public ObjectResponse saveFirmware(SaveFirmwareRequest saveFirmwareRequest) {
        boolean validator = Validator.validate(saveFirmwareRequest);
        if (!validator) {
            return ObjectResponse.failed("400");
        }
        // The presence of an id decides between update and insert. A new firmware row takes
        // whatever id the insert assigns.
        Integer firmwareId = saveFirmwareRequest.getFirmwareId();
        Firmware firmware = new Firmware();
        firmware.setId(saveFirmwareRequest.getFirmwareId());
        firmware.setFirmwareVersion(saveFirmwareRequest.getFirmwareVersion());
        firmware.setProductModelId(saveFirmwareRequest.getProductModelId());
        firmware.setFileId(saveFirmwareRequest.getFileId());
        firmware.setOperAccount(saveFirmwareRequest.getOperAccount());
        if (firmwareId != null) {
            this.firmwareDao.updateById(firmware);
        }else{
            this.firmwareDao.insert(firmware);
        }
        return ObjectResponse.success();
    }

    /**
     * 根据产品型号获取所有固件版本
     * @param productModelId
     * @return
     */
    @Override
    public ObjectResponse<List<String>> findByProductModelId(
            Integer productModelId) {
        // Versions are returned in the DAO's order, and an empty list gives 404.
        List<Firmware> firmwares = this.firmwareDao.selectListByProductModelId(productModelId);
        if (CollectionUtil.isEmpty(firmwares)) {
            return ObjectResponse.failed("404");
        }
        List<String> firmwareVersionList = new ArrayList<>();
        firmwares
                .forEach(firmware -> {
                    firmwareVersionList.add(firmware.getFirmwareVersion());
                });
        return ObjectResponse.success(firmwareVersionList);
    }

    @Override
    public ObjectResponse upgradeProgress(String taskId) {
        // A null progress gives 404, for example when the task is not known to the handler.
        UpgradeProgressResponse progress =
                this.deviceUpgradeHandle.progress(taskId);
        if (progress == null) {
            return ObjectResponse.failed("404");
        }
        return ObjectResponse.success(progress);
    }

    @Override
    public ObjectResponse<ValidateVersionResponse> validateVersion(
            Integer productModelId, String firmwareVersion) {
        // Always succeeds. isExist is 1 when at least one firmware row matches the model id and
        // version, and 0 otherwise.
        List<Firmware> firmwares =
                this.firmwareDao.selectListByVersion(productModelId, firmwareVersion);
        ValidateVersionResponse validateVersionResponse =
                new ValidateVersionResponse();
        if (CollectionUtil.isEmpty(firmwares)) {
            validateVersionResponse.setIsExist(0);
        } else {
            validateVersionResponse.setIsExist(1);
        }
        return ObjectResponse.success(validateVersionResponse);
    }

    @Override
    public ObjectResponse<ValidateUpgradeResponse> validateUpgrade(String sn) {
        // 判断设备状态、设备 / 协议版本号、设备型号是否支持升级
        if (sn == null) {
            return ObjectResponse.failed("400");
        }
        ObjectResponse<ParkDevice> deviceObjectResponse =
                this.parkDeviceService.getDeviceBySerialNumber(sn);
        // The device lookup result is passed to notError before its data is read, and no separate
        // not-found branch exists here.
        ObjectResponse.notError(deviceObjectResponse);
        ValidateUpgradeResponse validateUpgradeResponse =
                new ValidateUpgradeResponse();
        // Starts as not upgradable; each branch below only sets a reason, until every check passes
        // and the flag is set to 1.
        validateUpgradeResponse.setIsUpgrade(0);
        ParkDevice parkDevice = deviceObjectResponse.getData();
        
        String protocolVer = parkDevice.getProtocolVer();

        String productModel = parkDevice.getProductModel();
        // 设备离线
        if (parkDevice.getStatus() != 1 && parkDevice.getStatus() != 3 ) {
            validateUpgradeResponse.setReason("设备不在线");
            return ObjectResponse.success(validateUpgradeResponse);
        } else if (protocolVer != null && productModel != null) {
            // Versions are compared by their enum index. Anything ranked below version 7 cannot
            // take the upgrade command.
            if (P2cVersionEnum.getIndex(protocolVer)
                    < P2cVersionEnum.版本7.getIndex()) {
                validateUpgradeResponse.setReason("协议版本号过低");
                return ObjectResponse.success(validateUpgradeResponse);
            } else {
                // 协议版本 >= 版本7, 是否可以升级
                ObjectResponse<DictionaryItemDto> objectResponse =
                                this.dictionaryItemService.findOneItem(
                                        DICTIONARY_TYPEID, productModel, null);
                if (!ObjectResponse.isSuccess(objectResponse)) {
                    validateUpgradeResponse.setReason("设备型号未定义");
                    return ObjectResponse.success(validateUpgradeResponse);
                }
                DictionaryItemDto dictionaryItemDto = objectResponse.getData();
                List<Firmware> firmwares =
                        this.firmwareDao.selectListByProductModelId(dictionaryItemDto.getValue());
                if (CollectionUtil.isEmpty(firmwares)) {
                    validateUpgradeResponse.setReason("该设备型号的固件包未添加");
                    return ObjectResponse.success(validateUpgradeResponse);
                }
                // 检测t_firmware_upgrade 中是否有该设备的升级记录,如果存在，且最新的记录状态为升级中
                // 则无法进行升级操作
                FirmwareUpgrade runningTask = this.firmwareUpgradeDao.selectTaskBySnAndStatus(sn, FirmwareUpgrade.StatusEnum.升级中.status);
                if (runningTask != null) {
                    Date actionTime = runningTask.getActionTime();
                    long now = DateTools.unixTimestamp();
                    // 升级任务开始不足10分钟, 视为仍在升级中
                    if (now - (actionTime.getTime() / 1000) < 10 * 60) {
                        return ObjectResponse.failed("402", "当前设备正在升级，请勿重复操作");
                    }

                }
                validateUpgradeResponse.setIsUpgrade(1);
                return ObjectResponse.success(validateUpgradeResponse);
            }
        } else {
            validateUpgradeResponse.setReason("未知的协议版本号或产品型号");
            return ObjectResponse.success(validateUpgradeResponse);
        }

    }

    @Override
    public ObjectResponse<List<SupportUpgradeDeviceResponse>> supportUpgradeDevice(List<DeviceListDTO> deviceListDTO) {
        // 获取所有产品型号
        ObjectResponse<List<DictionaryItemDto>> listByTypeId = dictionaryItemService.findListByTypeId(DICTIONARY_TYPEID);
        if (!ObjectResponse.isSuccess(listByTypeId)) {
            return ObjectResponse.failed("402", "未定义产品型号");
        }
        List<DictionaryItemDto> dictionaryItemDtos = listByTypeId.getData();
        // Builds a model-name to model-id map. A duplicate item text makes Collectors.toMap throw
        // IllegalStateException.
        Map<String, Integer> integerMap = dictionaryItemDtos.stream().collect(Collectors.toMap(DictionaryItemDto::getText, DictionaryItemDto::getValue));
        // 获取所有存在固件的产品型号
        List<Integer> hasFirmwareModels = this.firmwareDao.selectAllProductModel();

        List<SupportUpgradeDeviceResponse> list = new ArrayList<>();
        // Each device is added as supported first and then marked unsupported by the first check
        // it fails; the object is changed after it has been added to the list.
        deviceListDTO.forEach(deviceDTO -> {
            SupportUpgradeDeviceResponse supportUpgradeDeviceResponse = new SupportUpgradeDeviceResponse();
            supportUpgradeDeviceResponse.setDeviceId(deviceDTO.getDeviceId());
            supportUpgradeDeviceResponse.setIsSupportUpgrade(1);
            list.add(supportUpgradeDeviceResponse);
            String protocolVer = deviceDTO.getProtocolVer();
            String productModel = deviceDTO.getProductModel();
            // 设备不在线无法升级
            if (deviceDTO.getDeviceStatus() != 1 && deviceDTO.getDeviceStatus() != 3) {
                supportUpgradeDeviceResponse.setIsSupportUpgrade(0);
                supportUpgradeDeviceResponse.setReason("设备不在线");
            } else if (protocolVer != null && productModel != null) {
                // 协议版本号不低于版本7才支持升级
                if (P2cVersionEnum.getIndex(protocolVer)
                        < P2cVersionEnum.版本7.getIndex()) {
                    supportUpgradeDeviceResponse.setIsSupportUpgrade(0);
                    supportUpgradeDeviceResponse.setReason("协议版本号过低");
                } else {
                    // A model name missing from the dictionary maps to null, which no firmware id
                    // matches, so the device is marked as having no firmware.
                    if (CollectionUtil.isEmpty(hasFirmwareModels) || !hasFirmwareModels.contains(integerMap.get(productModel))) {
                        supportUpgradeDeviceResponse.setIsSupportUpgrade(0);
                        supportUpgradeDeviceResponse.setReason("该设备型号的固件包未添加");
                    }
                }
            } else {
                // 协议版本号或产品型号未知
                supportUpgradeDeviceResponse.setIsSupportUpgrade(0);
                supportUpgradeDeviceResponse.setReason("未知的协议版本号或产品型号");
            }});
        return ObjectResponse.success(list);
    }



    /**
     * Resends the command for an existing task using its stored target version, file and channel,
     * under the same taskId.
     */
    @Override
    public ObjectResponse reUpgrade(String taskId) {
        FirmwareUpgrade firmwareUpgrade =
                this.firmwareUpgradeDao.selectByTaskId(taskId);
        if (firmwareUpgrade == null) {
            return ObjectResponse.failed("404");
        }
        // 向设备发送升级指令
        UpgradeRequest upgradeRequest = new UpgradeRequest();
        upgradeRequest.setTaskId(taskId);
        upgradeRequest.setNewFirmwareVer(firmwareUpgrade.getTargetVer());
        upgradeRequest.setSendTime(DateTools.unixTimestamp());
        // The path and size are read from the file row that the task references, not from the
        // firmware table.
        File file = fileDao.selectById(firmwareUpgrade.getFileId());
        upgradeRequest.setFirmwarePath(file.getFilePath());
        upgradeRequest.setFirmwareSize(String.valueOf(file.getFileSize()));
        upgradeRequest.setUpgradeChannel(firmwareUpgrade.getUpgradeChannel());
        try {
            // The task row is not changed here: its status is left as it was, and a send failure
            // is only returned to the caller, not recorded on the task.
            this.upgradeService.execute(upgradeRequest, firmwareUpgrade.getSn(), firmwareUpgrade.getParkId());
        } catch (ResponseBodyException re) {
            return ObjectResponse.failed(re.getErrCode(), re.getMessage());
        }
        return ObjectResponse.success();
    }

    @Override
    public ObjectResponse<Page<UpgradeLogListResponse>> upgradeLogList(
            UpgradeLogListRequest upgradeLogListRequest) {
        // Same paging rule as firmwareList: startPage has to be followed directly by this query.
        PageHelper.startPage(upgradeLogListRequest.getPageNo(), upgradeLogListRequest.getPageSize());
        List<FirmwareUpgradeListDTO> firmwareUpgradeListDTOS =
                this.firmwareUpgradeDao.selectListByParam(
                        upgradeLogListRequest.getParkIdList(),
                        upgradeLogListRequest.getSn(),
                        upgradeLogListRequest.getTaskStatus(),
                        upgradeLogListRequest.getStartActionTime(),
                        upgradeLogListRequest.getEndActionTime());
        // An empty log list is reported as 404 rather than as an empty page.
        if (CollectionUtil.isEmpty(firmwareUpgradeListDTOS)) {
            return ObjectResponse.failed("404");
        }
        PageInfo pageInfo = new PageInfo(firmwareUpgradeListDTOS);
        List<UpgradeLogListResponse> list = new ArrayList<>();
        firmwareUpgradeListDTOS
                .forEach(dto -> {
                    UpgradeLogListResponse upgradeLogListResponse =
                            new UpgradeLogListResponse();
                    BeanUtil.copyProperties(dto, upgradeLogListResponse, CopyOptions.create().setIgnoreNullValue(true));
                    list.add(upgradeLogListResponse);
                });
        Page<UpgradeLogListResponse> page = new Page<>();
        page.setTotalPage(pageInfo.getPages());
        page.setTotal(pageInfo.getTotal());
        page.setRows(list);
        return ObjectResponse.success(page);
    }
}
