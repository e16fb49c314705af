/*
 * Serves parking-lane operations for networked cameras. It reads the latest entry or exit record
 * for a lane from the cache, or asks the lane's camera for a fresh capture when nothing is cached.
 * It also sends gate open and close commands, lets cars in and out, pulls and adjusts lane fees,
 * triggers voice reports, admits cars without plates, and toggles fleet mode. Most steps resolve
 * the park by park code, then the lane's device or serial number, before calling helpers reached
 * through the CloudManageCommon base. Capture requests choose between a picture-taking service and
 * a soft-trigger service based on the device's protocol version and a per-device privilege kept in
 * the cache.
 */
package com.ellerix.park.service.impl.manage;

import com.ellerix.basics.domain.entity.device.ParkDevice;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.api.fee.QueryOrderFeeService;
import com.ellerix.cloudcenter.api.park.ParkDeviceService;
import com.ellerix.cloudcenter.domain.enumeration.DataCollectionEnum;
import com.ellerix.cloudcenter.domain.enumeration.EnexTypeEnum;
import com.ellerix.cloudcenter.domain.enumeration.P2cVersionEnum;
import com.ellerix.cloudcenter.domain.enumeration.SwitchTypeEnum;
import com.ellerix.cloudcenter.domain.pay.NoplateRecordStatus;
import com.ellerix.cloudcenter.domain.pay.NoplateRecordType;
import com.ellerix.cloudcenter.domain.request.ApplyNoPlateEnterRequest;
import com.ellerix.cloudcenter.domain.request.CarEnterRequest;
import com.ellerix.cloudcenter.domain.request.CarExitRequest;
import com.ellerix.cloudcenter.domain.request.CloseBrakeRequest;
import com.ellerix.cloudcenter.domain.request.DataEnterRequest;
import com.ellerix.cloudcenter.domain.request.DataExitRequest;
import com.ellerix.cloudcenter.domain.request.ModifyFeeRequest;
import com.ellerix.cloudcenter.domain.request.OpenBrakeRequest;
import com.ellerix.cloudcenter.domain.request.PullfeeRequest;
import com.ellerix.cloudcenter.domain.request.QueryFeeRequest;
import com.ellerix.cloudcenter.domain.request.QueryOrderFeeRequest;
import com.ellerix.cloudcenter.domain.request.VoiceReportRequest;
import com.ellerix.cloudcenter.domain.request.p2c.FleetModeRequest;
import com.ellerix.cloudcenter.domain.request.p2c.RemoteSwitchRequest;
import com.ellerix.cloudcenter.domain.request.p2c.SoftTriggerRequest;
import com.ellerix.cloudcenter.domain.response.EnexCarInfoBaseResponse;
import com.ellerix.cloudcenter.domain.response.EnterCarInfoResponse;
import com.ellerix.cloudcenter.domain.response.PullfeeResponse;
import com.ellerix.cloudcenter.domain.response.QueryOrderFeeResponse;
import com.ellerix.cloudcenter.domain.response.p2c.RemoteSwitchResponse;
import com.ellerix.common.constants.PlateTypeEnum;
import com.ellerix.common.domain.AsyncNotifyInterface;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.common.thread.ThreadUtils;
import com.ellerix.common.utils.DateTools;
import com.ellerix.park.dao.catched.NoplateRecordDao;
import com.ellerix.park.domain.entity.catched.NoplateRecord;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.service.down.p2c.impl.FleetModeServiceImpl;
import com.ellerix.park.service.flow.p2c.FlowCondition;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.lang3.RandomUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class P2CloudManageImpl extends CloudManageCommon implements CloudManageService {

    private static final Logger log = LoggerFactory.getLogger(P2CloudManageImpl.class);

    @Autowired
    private ParkDeviceService parkDeviceService;

    /**
     * Shared pool that allowExit uses to send the gate-open command off the request thread, so the
     * display, voice and exit steps do not wait for the camera.
     */
    @Autowired
    private ThreadPoolExecutor asyncExecutor;

    @Autowired
    private QueryOrderFeeService queryOrderFeeService;

    @Autowired
    private NoplateRecordDao noplateRecordDao;
    @Autowired
    private FleetModeServiceImpl fleetModeService;


    /**
     * A cache hit returns the stored entry or exit record, marked with the 端云 data-collection
     * type. On a miss, a capture is requested from the lane's first camera, and the capture call's
     * code and message are returned with no data. EnexTypeEnum.入场 selects the entry cache, and any
     * other type value falls through to the exit cache.
     */
    @Override
    public ObjectResponse<EnexCarInfoBaseResponse> getCarInfoFromRedis(String parkCode, String aisleCode, Integer type, String topic) {
        ObjectResponse<Park> byParkCode = parkService.findByParkCode(parkCode);
        ObjectResponse.notError(byParkCode);
        Park park = byParkCode.getData();
        Long parkId = park.getId();

        // A lane with no camera device here fails with 3003 before any cache read. A successful
        // response is assumed to hold at least one device, because get(0) is used below.
        ObjectResponse<List<ParkDevice>> deviceByChannel = parkDeviceService.getDeviceByChannel(parkId, aisleCode, 1);
        if (!ObjectResponse.isSuccess(deviceByChannel)) {
            return ObjectResponse.failed("3003", "该通道尚未添加识别相机");
        }

        EnexCarInfoBaseResponse enexCarInfoBaseResponse = null;
        // type is compared with equals, so a null type throws here rather than being treated as
        // exit.
        if (type.equals(EnexTypeEnum.入场.getType())) {
            CarEnterRequest carEnterRequest = cacheHandle.getEntrance(parkCode, aisleCode);
            if (carEnterRequest == null) {
                ParkDevice parkDevice = deviceByChannel.getData().get(0);
                ObjectResponse<Void> objectResponse = getCurrChannelInfo(parkCode, aisleCode, parkDevice.getSerialNumber(),
                        parkDevice.getProtocolVer(), type, topic, parkId);
                return ObjectResponse.instance(objectResponse.getCode(), objectResponse.getMsg(), null);
            }
            enexCarInfoBaseResponse = getEntranceCarInfoResponse(carEnterRequest);
        } else {
            CarExitRequest carExitRequest = cacheHandle.getExit(parkCode, aisleCode);
            if (carExitRequest == null) {
                ParkDevice parkDevice = deviceByChannel.getData().get(0);
                ObjectResponse<Void> objectResponse = getCurrChannelInfo(parkCode, aisleCode, parkDevice.getSerialNumber(),
                        parkDevice.getProtocolVer(), type, topic, parkId);
                return ObjectResponse.instance(objectResponse.getCode(), objectResponse.getMsg(), null);
            }
            enexCarInfoBaseResponse = getExitCarInfoResponse(parkId, parkCode, carExitRequest);
        }

        enexCarInfoBaseResponse.setDataCollection(DataCollectionEnum.端云.getType());
        return ObjectResponse.success(enexCarInfoBaseResponse);
    }

    /**
     * Unlike getCarInfoFromRedis, a cache miss here only reports 404 and never asks the camera to
     * capture.
     */
    @Override
    public ObjectResponse<EnterCarInfoResponse> getCarEnterTraceFromRedis(String parkCode, String aisleCode) {
        CarEnterRequest enterTrace = cacheHandle.getEntrance(parkCode, aisleCode);
        if (Objects.isNull(enterTrace)) {
            return ObjectResponse.failed("404");
        }
        EnterCarInfoResponse enterCarInfoResponse = getEntranceCarInfoResponse(enterTrace);
        return ObjectResponse.success(enterCarInfoResponse);
    }

    /**
     * Always asks the lane's first camera for a capture and skips the cache. The result carries
     * only the capture call's code and message, never car data.
     */
    @Override
    public ObjectResponse<EnexCarInfoBaseResponse> getCarInfoFromCamera(String parkCode, String aisleCode,
                                                                        Integer type, String topic) {
        log.info("[软触发调用] parkCode[{}], aisleCode[{}]", parkCode, aisleCode);
        ObjectResponse<Park> byParkCode = parkService.findByParkCode(parkCode);
        ObjectResponse.notError(byParkCode);
        Park park = byParkCode.getData();
        Long parkId = park.getId();

        ObjectResponse<List<ParkDevice>> deviceByChannel = parkDeviceService.getDeviceByChannel(parkId, aisleCode, 1);
        if (!ObjectResponse.isSuccess(deviceByChannel)) {
            return ObjectResponse.failed("3003", "该通道尚未添加识别相机");
        }
        ParkDevice parkDevice = deviceByChannel.getData().get(0);

        ObjectResponse<Void> objectResponse = getCurrChannelInfo(parkCode, aisleCode, parkDevice.getSerialNumber(),
                parkDevice.getProtocolVer(), type, topic, parkId);
        return ObjectResponse.instance(objectResponse.getCode(), objectResponse.getMsg(), null);
    }

    /**
     * Gets the version and serial number from the caller, so no device lookup is done. In the
     * new-version branch, takePicturesService.execute is called with the serial number and no
     * lane. Otherwise softTriggerService.executeAsync is called with the lane code.
     */
    @Override
    public ObjectResponse<String> getCarInfoFromCameraAsync(String parkCode, String version, String sn,
                                                            String aisleCode, Integer type) {
        log.info("[软触发调用] parkCode[{}], aisleCode[{}]", parkCode, aisleCode);
        ObjectResponse<Park> byParkCode = parkService.findByParkCode(parkCode);
        ObjectResponse.notError(byParkCode);
        Park park = byParkCode.getData();
        Long parkId = park.getId();

        ObjectResponse<String> objectResponse;
        // The new capture path needs all three conditions: a non-empty version, a version index at
        // or above 版本13, and the device's capture privilege in the cache. If any one fails, the
        // soft trigger is used.
        if (StringUtils.isNotEmpty(version) && P2cVersionEnum.getIndex(version) >= P2cVersionEnum.版本13.getIndex()
                && cacheHandle.judgeTakePicturePrivilege(sn)) {
            log.info("[调用新版本的图片抓拍接口] {},{},{},{}", parkCode, version, sn, aisleCode);
            objectResponse = takePicturesService.execute(parkId, parkCode, sn);
        } else {
            objectResponse = softTriggerService.executeAsync(parkId, parkCode, aisleCode);
        }
        return objectResponse;
    }

    @Override
    public ObjectResponse<Object> getCarExitInfoFromCacheByOrderNum(String parkCode,
                                                                    String orderNum) {
        CarExitRequest carExitRequest = cacheHandle.getExitByOrderNum(parkCode, orderNum);
        if (carExitRequest == null) {
            return ObjectResponse.failed("404");
        }
        return ObjectResponse.success(carExitRequest);
    }

    @Override
    public ObjectResponse<Void> allowEnter(DataEnterRequest dataEnterRequest) {
        return allowEnter(remoteSwitchService, dataEnterRequest);
    }

    /**
     * An offline request skips the gate command and the display step and goes straight to the
     * shared exit handling. An online request resolves the lane's serial number first, so a
     * missing device fails with bare 3003 before anything is sent to the camera.
     */
    @Override
    public ObjectResponse<Void> allowExit(DataExitRequest exitRequest) {

        String parkCode = exitRequest.getParkCode();
        ObjectResponse<Park> byParkCode = parkService.findByParkCode(parkCode);
        ObjectResponse.notError(byParkCode);
        Park park = byParkCode.getData();
        Long parkId = park.getId();
        String aisleCode = exitRequest.getAisleCode();
        String plateNum = exitRequest.getPlateNum();

        if (exitRequest.isOffLine()) {
            return exit(softTriggerService, exitRequest, parkCode, aisleCode, parkId, plateNum, exitRequest.getTopic());
        }

        String serialNumber;
        try {
            serialNumber = cacheHandle.getSerialNumber(parkCode, aisleCode);
        } catch (ResponseBodyException e) {
            return ObjectResponse.failed("3003");
        }

        final String finalSerialNumber = serialNumber;
        // The open command runs on asyncExecutor, so its outcome, including the retry below, never
        // changes this method's return value.
        asyncExecutor.execute(ThreadUtils.wrapTrace(() -> {
            ObjectResponse<RemoteSwitchResponse> objectResponse = remoteSwitchService
                    .execute(SwitchTypeEnum.开闸.getType(), parkId, exitRequest.getParkCode(), finalSerialNumber, exitRequest.getPlateNum());
            // the camera answered but did not open: send the open command a second time
            if (ObjectResponse.isSuccess(objectResponse) && objectResponse.getData().getResult().intValue() != 1) {
                log.info("[二次下发开闸] 参数[{}]", exitRequest);

                RemoteSwitchRequest remoteSwitchRequest = new RemoteSwitchRequest();
                remoteSwitchRequest.setSwitchType(SwitchTypeEnum.开闸.getType());
                // A new random six-digit sequence id, in the range 100000 to 999999, is drawn for
                // the second command.
                remoteSwitchRequest.setSequenceId(RandomUtils.nextInt(100000, 1000000));
                remoteSwitchRequest.setPlateNum(exitRequest.getPlateNum());
                // The retry time defaults to now in Unix seconds. When the camera reported its own
                // execute time, one second past that time is used instead.
                long executeTime = DateTools.unixTimestamp();
                Long cameraExecuteTime = objectResponse.getData().getExecuteTime();
                if (cameraExecuteTime != null) {
                    // 13 or more digits means the camera reported milliseconds
                    if (cameraExecuteTime.toString().length() >= 13) {
                        // For example, 1234567890123 becomes 1234567890 after division and
                        // 1234567891 after adding one. A 10-digit value such as 1234567890 takes
                        // the else branch and becomes 1234567891.
                        executeTime = (cameraExecuteTime / 1000) + 1;
                    } else {
                        executeTime = cameraExecuteTime + 1;
                    }
                }

                remoteSwitchRequest.setTime(executeTime);

                remoteSwitchService.secondOpen(remoteSwitchRequest, parkId, exitRequest.getParkCode(), finalSerialNumber);
            }
        }));

        Map<String, Object> paraMap = new HashMap<>();
        // Parking duration in seconds comes from the two Date values in milliseconds. An entry 30
        // minutes before exit gives 1800000 / 1000 = 1800. Both times must be non-null.
        paraMap.put("parkTime", (exitRequest.getExitTime().getTime() - exitRequest.getEnterTime().getTime()) / 1000);
        paraMap.put("orderNum", exitRequest.getOrderNum());
        // The lane record is read without a success check, and its id is passed to the screen and
        // voice handler.
        ObjectResponse<ParkInoutdevice> channelResp = parkService.getInOutDeviceByCode(parkId, aisleCode);
        ParkInoutdevice channel = channelResp.getData();
        // The screen and voice output for the 缴费后屏显播报 result is sent before exit handling. It uses
        // the serial number resolved above and passes 2 and false as fixed arguments.
        downShowSayHandle.showSayExec(parkId, parkCode, channel.getId(), plateNum, exitRequest.getType(),
                FlowCondition.ResultCode.缴费后屏显播报, paraMap, serialNumber, 2, aisleCode, false);

        return exit(softTriggerService, exitRequest, parkCode, aisleCode, parkId, plateNum, exitRequest.getTopic());
    }

    @Override
    public ObjectResponse<PullfeeResponse> pullFee(PullfeeRequest pullfeeRequest) {
        QueryOrderFeeRequest queryOrderFeeRequest = new QueryOrderFeeRequest();
        queryOrderFeeRequest.setOrderNum(pullfeeRequest.getOrderNum());
        queryOrderFeeRequest.setPlateNum(pullfeeRequest.getPlateNum());
        queryOrderFeeRequest.setParkCode(pullfeeRequest.getParkCode());
        queryOrderFeeRequest.setChannelId(pullfeeRequest.getAisleCode());
        queryOrderFeeRequest.setCarType(pullfeeRequest.getCarType());
        queryOrderFeeRequest.setTopic(pullfeeRequest.getTopic());
        queryOrderFeeRequest.setExtraInfo(QueryFeeRequest.ExtraInfoEnum.PULL_FEE.val);
        queryOrderFeeRequest.setWithNotPay(true);
        String parkCode = pullfeeRequest.getParkCode();
        String channelId = pullfeeRequest.getAisleCode();
        return p2cPullFee(pullfeeRequest, queryOrderFeeRequest, parkCode, channelId);
    }

    @Override
    public ObjectResponse<Void> callVoiceReport(VoiceReportRequest voiceReportRequest) {
        ObjectResponse<QueryOrderFeeResponse> objectResponse = queryOrderFeeService
                .updateAndGetChannelFee(voiceReportRequest.getParkCode(), voiceReportRequest.getAisleCode(),
                        voiceReportRequest.getPlateNum(), voiceReportRequest.getOrderNums());
        if (!ObjectResponse.isSuccess(objectResponse)) {
            return ObjectResponse.failed(objectResponse.getCode(), objectResponse.getMsg());
        }
        return callVoiceReport(softTriggerService, voiceReportRequest);
    }

    @Override
    public ObjectResponse<Void> requestOpenBrake(OpenBrakeRequest openBrakeRequest) {
        String parkCode = openBrakeRequest.getParkCode();
        String deviceNo;
        try {
            deviceNo = cacheHandle.getSerialNumber(parkCode, openBrakeRequest.getAisleCode());
        } catch (ResponseBodyException e) {
            log.info(e.getMessage());
            return ObjectResponse.failed(e.getErrCode(), e.getMessage());
        }
        return remoteSwitchService.execute(SwitchTypeEnum.开闸.getType(), parkCode, deviceNo, openBrakeRequest.getPlateNum(),
                openBrakeRequest.getTopic(), RemoteSwitchRequest.ExtraInfo.builder()
                        .biz(RemoteSwitchRequest.ExtraInfoEnum.OPEN.val)
                        .requestVO(openBrakeRequest).build());
    }

    @Override
    public ObjectResponse<Void> requestCloseBrake(CloseBrakeRequest closeBrakeRequest) {

        String parkCode = closeBrakeRequest.getParkCode();
        String deviceNo;
        try {
            deviceNo = cacheHandle.getSerialNumber(parkCode, closeBrakeRequest.getAisleCode());
        } catch (ResponseBodyException e) {
            log.info(e.getMessage());
            return ObjectResponse.failed(e.getErrCode(), e.getMessage());
        }
        return remoteSwitchService.execute(SwitchTypeEnum.关闸.getType(), parkCode, deviceNo, closeBrakeRequest.getPlateNum(),
                closeBrakeRequest.getTopic(), RemoteSwitchRequest.ExtraInfo.builder()
                        .biz(RemoteSwitchRequest.ExtraInfoEnum.CLOSE.val)
                        .requestVO(closeBrakeRequest).build());
    }

    @Override
    public ObjectResponse<Void> modifyCacheFee(ModifyFeeRequest modifyFeeRequest) {
        QueryOrderFeeResponse channelFee = cacheHandle.getChannelFee(modifyFeeRequest.getParkCode(), modifyFeeRequest.getAisleCode());
        if (channelFee != null) {
            String totalAmount = channelFee.getTotalAmount();
            String unPayPrice = channelFee.getUnpayPrice();
            // The cached amounts and upFee are strings parsed as BigDecimal, so they must be
            // numeric.
            BigDecimal subtract = new BigDecimal(unPayPrice).subtract(new BigDecimal(modifyFeeRequest.getUpFee()));
            channelFee.setTotalAmount(new BigDecimal(totalAmount).subtract(subtract).toString());
            channelFee.setUnpayPrice(modifyFeeRequest.getUpFee());
            channelFee.setSumPrice(null);
            cacheHandle.setChannelFee(modifyFeeRequest.getParkCode(), modifyFeeRequest.getAisleCode(), channelFee);
            return ObjectResponse.success();
        }
        return ObjectResponse.failed("404");
    }

    @Override
    public ObjectResponse<Void> applyNoPlateEnter(ApplyNoPlateEnterRequest applyNoPlateEnterRequest) {
        String parkCode = applyNoPlateEnterRequest.getParkCode();
        String plateNum = applyNoPlateEnterRequest.getPlateNum();
        String channelCode = applyNoPlateEnterRequest.getChannelCode();
        String unionId = applyNoPlateEnterRequest.getUnionId();
        // Defaults to 1 and is replaced by the lane's own isMaster flag only when the lane lookup
        // succeeds.
        Integer isMaster = 1;

        ObjectResponse<ParkInoutdevice> channelInfo = parkService
                .getInOutDeviceByCode(applyNoPlateEnterRequest.getParkId(), channelCode);

        if (ObjectResponse.isSuccess(channelInfo)) {
            ParkInoutdevice parkInoutdevice = channelInfo.getData();
            isMaster = parkInoutdevice.getIsMaster();
        }

        DataEnterRequest dataEnterRequest = new DataEnterRequest();
        // Fields with matching names are copied first. The lines after the copy then override the
        // lane, a temporary-car plate type, the current Unix time as entry time, the async notify
        // topic and enterWay 3.
        BeanUtils.copyProperties(applyNoPlateEnterRequest, dataEnterRequest);
        dataEnterRequest.setAisleCode(channelCode);
        dataEnterRequest.setType(PlateTypeEnum.临时车.getType());
        dataEnterRequest.setEnterTime(DateTools.unixTimestamp());
        dataEnterRequest.setTopic(AsyncNotifyInterface.getTopic());
        dataEnterRequest.setEnterWay(3);

        ObjectResponse<Void> objectResponse = allowEnter(remoteSwitchService, dataEnterRequest);
        if (ObjectResponse.isSuccess(objectResponse)) {
            // The record keeps the unionId and lane so the no-plate car can be linked back to this
            // entry, with its status set to 已入场.
            NoplateRecord noplateRecord = new NoplateRecord();
            noplateRecord.setUnionId(unionId);
            noplateRecord.setType(NoplateRecordType.无牌车.getType());
            noplateRecord.setStatus(NoplateRecordStatus.已入场.getStatus());
            noplateRecord.setParkCode(parkCode);
            noplateRecord.setPlateNum(plateNum);
            noplateRecord.setEnterChannelId(channelCode);
            noplateRecord.setCreateTime(new Date());
            noplateRecord.setIsMaster(isMaster);
            noplateRecordDao.insert(noplateRecord);
        }
        return objectResponse;
    }

    @Override
    public ObjectResponse<Void> fleetMode(String parkCode, Long parkId, String sn, Integer enable) {
        return fleetModeService.send(FleetModeRequest.builder().enable(enable).build(), sn, parkId);
    }

    /**
     * Shared by getCarInfoFromRedis and getCarInfoFromCamera. The new-version branch calls
     * takePicturesService.executeAsync with serial number, lane, type and topic. Otherwise a soft
     * trigger tagged GET_CAR_INFO goes to the lane, carrying type and lane code in its extra info.
     */
    private ObjectResponse<Void> getCurrChannelInfo(String parkCode, String aisleCode, String sn, String version,
                                                    Integer type, String topic, Long parkId) {
        ObjectResponse<Void> objectResponse;
        if (StringUtils.isNotEmpty(version) && P2cVersionEnum.getIndex(version) >= P2cVersionEnum.版本13.getIndex()
                && cacheHandle.judgeTakePicturePrivilege(sn)) {
            log.info("[调用新版本的图片抓拍接口] {},{},{},{}", parkCode, version, sn, aisleCode);
            objectResponse = takePicturesService.executeAsync(parkId, parkCode, sn, aisleCode, type, topic);
        } else {
            objectResponse = softTriggerService.execute(parkId, parkCode, aisleCode, topic,
                    SoftTriggerRequest.GetCarInfo.builder().biz(SoftTriggerRequest.ExtraInfoEnum.GET_CAR_INFO.val)
                            .type(type).channelCode(aisleCode).build());
        }
        return objectResponse;
    }

}
