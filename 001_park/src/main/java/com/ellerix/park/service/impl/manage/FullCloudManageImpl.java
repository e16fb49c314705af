/*
 * Cloud-side implementation of CloudManageService, built on the cache, park lookup, display and
 * shared entry/exit logic it inherits from CloudManageCommon. Each call resolves the park, channel
 * or camera serial number. It then either answers from the cached channel data or sends a command
 * down to the camera through the snapshot, GPIO-out or fleet-mode services. Reading car info
 * returns a cached entry or exit trace, or else fires a soft-trigger snapshot with the caller's
 * topic. A normal exit sends the barrier-open command on a background thread and resends it once
 * if the camera reports a non-open result. It then shows and announces the post-payment message
 * before running the shared exit logic.
 */
package com.ellerix.park.service.impl.manage;

import com.ellerix.basics.domain.entity.device.ParkDevice;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.api.fee.QueryOrderFeeService;
import com.ellerix.cloudcenter.api.park.ParkDeviceService;
import com.ellerix.cloudcenter.domain.enumeration.DataCollectionEnum;
import com.ellerix.cloudcenter.domain.enumeration.EnexTypeEnum;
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
import com.ellerix.park.service.down.full.impl.FullCloudFleetModeServiceImpl;
import com.ellerix.park.service.down.full.impl.FullCloudGpIoOutServiceImpl;
import com.ellerix.park.service.down.full.impl.FullCloudSnapShotServiceImpl;
import com.ellerix.park.service.flow.p2c.FlowCondition;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ThreadPoolExecutor;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.RandomUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class FullCloudManageImpl extends CloudManageCommon implements CloudManageService {

    /**
     * Used only to check that a channel has a recognition camera before car info is read.
     */
    @Autowired
    private ParkDeviceService parkDeviceService;

    /**
     * Runs the barrier-open command in allowExit, so the caller does not wait for the camera's
     * reply.
     */
    @Autowired
    private ThreadPoolExecutor asyncExecutor;

    /**
     * Recomputes and caches the channel fee before a voice report.
     */
    @Autowired
    private QueryOrderFeeService queryOrderFeeService;

    /**
     * Stores one record for each no-plate vehicle admitted through applyNoPlateEnter.
     */
    @Autowired
    private NoplateRecordDao noplateRecordDao;

    /**
     * Sends remote-switch commands, open or close, to the channel camera.
     */
    @Autowired
    private FullCloudGpIoOutServiceImpl fullDownGpIoOutService;

    /**
     * Sends soft-trigger snapshot commands and is also handed to the shared exit and voice-report
     * logic.
     */
    @Autowired
    private FullCloudSnapShotServiceImpl fullDownSnapShotService;

    @Autowired
    private FullCloudFleetModeServiceImpl fullCloudFleetModeService;


    /**
     * Returns the cached trace for the channel when one exists. Otherwise it triggers a snapshot
     * and returns that command's code and message with no data.
     */
    @Override
    public ObjectResponse<EnexCarInfoBaseResponse> getCarInfoFromRedis(String parkCode, String aisleCode,
                                                                       Integer type, String topic) {
        ObjectResponse<Park> byCode = parkService.findByParkCode(parkCode);
        ObjectResponse.notError(byCode);
        Park park = byCode.getData();
        Long parkId = park.getId();
        // Device kind 1 is requested for the channel; if the lookup is not successful the call
        // ends with 3003 before the cache is read.
        ObjectResponse<List<ParkDevice>> deviceByChannel = parkDeviceService.getDeviceByChannel(parkId, aisleCode, 1);
        if (!ObjectResponse.isSuccess(deviceByChannel)) {
            return ObjectResponse.failed("3003", "该通道尚未添加识别相机");
        }
        EnexCarInfoBaseResponse result;
        // Only the entry type reads the entry cache; any other type value is treated as exit.
        if (type.equals(EnexTypeEnum.入场.getType())) {
            CarEnterRequest enterTrace = cacheHandle.getEntrance(parkCode, aisleCode);
            if (enterTrace == null) {
                ObjectResponse<Void> objectResponse;
                objectResponse = fullDownSnapShotService.execute(parkId, parkCode, aisleCode, topic,
                        SoftTriggerRequest.GetCarInfo.builder()
                                .biz(SoftTriggerRequest.ExtraInfoEnum.GET_CAR_INFO.val)
                                .type(type)
                                .build());
                // Data stays null because no car is cached yet; only the trigger's outcome is
                // reported.
                return ObjectResponse.instance(objectResponse.getCode(), objectResponse.getMsg(), null);
            }
            result = getEntranceCarInfoResponse(enterTrace);
        } else {
            CarExitRequest exitTrace = cacheHandle.getExit(parkCode, aisleCode);
            if (exitTrace == null) {
                ObjectResponse<Void> objectResponse;
                objectResponse = fullDownSnapShotService.execute(park.getId(), parkCode, aisleCode, topic,
                        SoftTriggerRequest.GetCarInfo.builder()
                                .biz(SoftTriggerRequest.ExtraInfoEnum.GET_CAR_INFO.val)
                                .type(type)
                                .build());
                return ObjectResponse.instance(objectResponse.getCode(), objectResponse.getMsg(), null);
            }
            // Building the exit response also needs the park id and code, unlike the entry
            // response.
            result = getExitCarInfoResponse(parkId, parkCode, exitTrace);
        }
        // Every car-info result returned from here carries the pure-cloud data-collection type.
        result.setDataCollection(DataCollectionEnum.纯云.getType());
        return ObjectResponse.success(result);
    }

    /**
     * Entry-only lookup with no camera fallback; a missing trace gives code 404.
     */
    @Override
    public ObjectResponse<EnterCarInfoResponse> getCarEnterTraceFromRedis(String parkCode, String channelId) {
        CarEnterRequest enterTrace = cacheHandle.getEntrance(parkCode, channelId);
        if (Objects.isNull(enterTrace)) {
            return ObjectResponse.failed("404");
        }
        return ObjectResponse.success(getEntranceCarInfoResponse(enterTrace));
    }

    /**
     * Always triggers the camera, whether or not a trace is cached, and returns only the trigger's
     * code and message.
     */
    @Override
    public ObjectResponse<EnexCarInfoBaseResponse> getCarInfoFromCamera(String parkCode, String aisleCode,
                                                             Integer type, String topic) {
        log.info("[软触发调用] parkCode[{}], aisleCode[{}]", parkCode, aisleCode);
        ObjectResponse<Park> byCode = parkService.findByParkCode(parkCode);
        ObjectResponse.notError(byCode);
        Park park = byCode.getData();
        Long parkId = park.getId();
        ObjectResponse<Void> objectResponse;
        objectResponse = fullDownSnapShotService.execute(parkId, parkCode, aisleCode, topic,
                SoftTriggerRequest.GetCarInfo.builder()
                        .biz(SoftTriggerRequest.ExtraInfoEnum.GET_CAR_INFO.val)
                        .type(type)
                        .build());
        return ObjectResponse.instance(objectResponse.getCode(), objectResponse.getMsg(), null);
    }

    /**
     * The asynchronous snapshot call is addressed by park id, park code and channel only, and its
     * response is returned unchanged.
     */
    @Override
    public ObjectResponse<String> getCarInfoFromCameraAsync(String parkCode, String deviceNo, String traceId, String aisleCode, Integer type) {
        log.info("[软触发调用] parkCode[{}], aisleCode[{}]", parkCode, aisleCode);
        ObjectResponse<Park> byCode = parkService.findByParkCode(parkCode);
        ObjectResponse.notError(byCode);
        Park park = byCode.getData();
        Long parkId = park.getId();
        return fullDownSnapShotService.executeAsync(parkId, parkCode, aisleCode);
    }

    /**
     * Looks up the cached exit by order number instead of by channel; no match gives 404.
     */
    @Override
    public ObjectResponse<Object> getCarExitInfoFromCacheByOrderNum(String parkCode, String orderNum) {
        CarExitRequest exitRequest = cacheHandle.getExitByOrderNum(parkCode, orderNum);
        return exitRequest == null ? ObjectResponse.failed("404") : ObjectResponse.success(exitRequest);
    }

    @Override
    public ObjectResponse<Void> allowEnter(DataEnterRequest enterRequest) {
        // Shared entry logic opens the barrier through the GPIO-out service.
        return allowEnter(fullDownGpIoOutService, enterRequest);
    }

    @Override
    public ObjectResponse<Void> allowExit(DataExitRequest exitRequest) {
        String parkCode = exitRequest.getParkCode();//停车场编号
        ObjectResponse<Park> byCode = parkService.findByParkCode(parkCode);
        ObjectResponse.notError(byCode);
        Park park = byCode.getData();
        Long parkId = park.getId();//车场id
        String aisleCode = exitRequest.getAisleCode();//通道编号
        String plateNum = exitRequest.getPlateNum();//车牌号码
        // Offline exits skip the barrier command and the display, and go straight to the shared
        // exit logic.
        if (exitRequest.isOffLine()) {
            return exit(fullDownSnapShotService, exitRequest, parkCode, aisleCode, parkId, plateNum,
                    exitRequest.getTopic());
        }
        String serialNumber;
        // The channel's camera serial number must be in the cache; if the lookup throws, the call
        // returns 3003 and nothing is sent.
        try {
            serialNumber = cacheHandle.getSerialNumber(parkCode, aisleCode);
        } catch (ResponseBodyException e) {
            return ObjectResponse.failed("3003");
        }
        // The open command runs on the executor, so the display and shared exit logic below
        // proceed without waiting for the camera.
        asyncExecutor.execute(ThreadUtils.wrapTrace(() -> {
            String finalSerialNumber = serialNumber;
            ObjectResponse<RemoteSwitchResponse> objectResponse = fullDownGpIoOutService.execute(SwitchTypeEnum.开闸.getType(), parkId, exitRequest.getParkCode(), finalSerialNumber, exitRequest.getPlateNum());
            if (ObjectResponse.isSuccess(objectResponse)) {
                //结果非开闸成功，二次下发开闸
                if (objectResponse.getData().getResult() != 1) {
                    log.info("[二次下发开闸] 参数[{}]", exitRequest);
                    RemoteSwitchRequest request = new RemoteSwitchRequest();
                    request.setSwitchType(SwitchTypeEnum.开闸.getType());
                    // A new random six-digit sequence id, from 100000 to 999999, marks the resend
                    // as a separate command.
                    request.setSequenceId(RandomUtils.nextInt(100000, 1000000));
                    request.setPlateNum(exitRequest.getPlateNum());
                    long executeTime = DateTools.unixTimestamp();
                    Long cameraExecuteTime = objectResponse.getData().getExecuteTime();
                    if (cameraExecuteTime != null) {
                        // The camera's execute time may be in milliseconds (13 or more digits) or
                        // seconds. It is turned into seconds and one is added. For example,
                        // 1700000000123 becomes 1700000000 + 1 = 1700000001, and 1700000000
                        // becomes 1700000001. With no camera time, the current unix time is used.
                        if (cameraExecuteTime.toString().length() >= 13) {
                            executeTime = (cameraExecuteTime / 1000) + 1;
                        } else {
                            executeTime = cameraExecuteTime + 1;
                        }
                    }
                    request.setTime(executeTime);
                    fullDownGpIoOutService.secondOpen(request, parkId, exitRequest.getParkCode(), finalSerialNumber);
                }
            }
        }));
        Map<String, Object> paraMap = new HashMap<>();
        // parkTime is the stay in whole seconds: exit minus entry in milliseconds, divided by
        // 1000. For example, 3600500 ms gives 3600. Both times must be set.
        paraMap.put("parkTime", ((exitRequest.getExitTime().getTime() - exitRequest.getEnterTime().getTime()) / 1000));
        paraMap.put("orderNum", exitRequest.getOrderNum());
        ObjectResponse<ParkInoutdevice> channelResp = parkService.getInOutDeviceByCode(parkId, aisleCode);
        // The display is addressed by the channel record's id, not by the aisle code.
        ParkInoutdevice channel = channelResp.getData();
        // The post-payment message carries the stay and the order number, and is sent to the same
        // camera serial number that received the open command.
        downShowSayHandle.showSayExec(parkId, parkCode, channel.getId(), plateNum, exitRequest.getType(), FlowCondition.ResultCode.缴费后屏显播报,  paraMap, serialNumber, 2, aisleCode, false);
        return exit(fullDownSnapShotService, exitRequest, parkCode, aisleCode, parkId, plateNum,
                exitRequest.getTopic());
    }

    @Override
    public ObjectResponse<PullfeeResponse> pullFee(PullfeeRequest pullfeeRequest) {
        // Copies the pull request into a fee query tagged as a pull-fee request with withNotPay
        // set. It then hands the query to the shared p2c pull-fee logic with the park and channel
        // codes.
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
        // The channel fee for the given orders is recomputed first; on failure its code and
        // message are returned and no voice report is sent.
        ObjectResponse<QueryOrderFeeResponse> objectResponse = queryOrderFeeService.updateAndGetChannelFee(voiceReportRequest.getParkCode(),
                voiceReportRequest.getAisleCode(), voiceReportRequest.getPlateNum(), voiceReportRequest.getOrderNums());
        if (!ObjectResponse.isSuccess(objectResponse)) {
            return ObjectResponse.failed(objectResponse.getCode(),objectResponse.getMsg());
        }
        return callVoiceReport(fullDownSnapShotService,voiceReportRequest);
    }

    @Override
    public ObjectResponse<Void> requestOpenBrake(OpenBrakeRequest openBrakeRequest) {
        // The camera serial number is resolved from the cache; if that throws, the exception's
        // code and message are returned. The open command carries the topic, the OPEN tag and the
        // original request as extra info.
        String parkCode = openBrakeRequest.getParkCode();
        String deviceNo;
        try {
            deviceNo = cacheHandle.getSerialNumber(parkCode, openBrakeRequest.getAisleCode());
        } catch (ResponseBodyException e) {
            log.info(e.getMessage());
            return ObjectResponse.failed(e.getErrCode(),e.getMessage());
        }
        return fullDownGpIoOutService.execute(SwitchTypeEnum.开闸.getType(), parkCode, deviceNo,
                openBrakeRequest.getPlateNum(), openBrakeRequest.getTopic(),
                RemoteSwitchRequest.ExtraInfo.builder()
                        .biz(RemoteSwitchRequest.ExtraInfoEnum.OPEN.val)
                        .requestVO(openBrakeRequest)
                        .build());
    }

    @Override
    public ObjectResponse<Void> requestCloseBrake(CloseBrakeRequest closeBrakeRequest) {
        // Same flow as requestOpenBrake, with the close switch type and the CLOSE tag.
        String parkCode = closeBrakeRequest.getParkCode();
        String deviceNo;
        try {
            deviceNo = cacheHandle.getSerialNumber(parkCode, closeBrakeRequest.getAisleCode());
        } catch (ResponseBodyException e) {
            log.info(e.getMessage());
            return ObjectResponse.failed(e.getErrCode(),e.getMessage());
        }
        return fullDownGpIoOutService.execute(SwitchTypeEnum.关闸.getType(), parkCode, deviceNo,
                closeBrakeRequest.getPlateNum(), closeBrakeRequest.getTopic(),
                RemoteSwitchRequest.ExtraInfo.builder()
                        .biz(RemoteSwitchRequest.ExtraInfoEnum.CLOSE.val)
                        .requestVO(closeBrakeRequest)
                        .build());
    }

    /**
     * Rewrites the cached fee so the unpaid amount becomes upFee and the total drops by the same
     * reduction, which leaves total minus unpaid unchanged. For example, total 50, unpaid 30 and
     * upFee 20 give a reduction of 10, a total of 40 and unpaid 20. With no cached fee the result
     * is 404.
     */
    @Override
    public ObjectResponse<Void> modifyCacheFee(ModifyFeeRequest modifyFeeRequest) {
        QueryOrderFeeResponse channelFee = cacheHandle.getChannelFee(modifyFeeRequest.getParkCode(), modifyFeeRequest.getAisleCode());
        if (channelFee != null) {
            String totalAmount = channelFee.getTotalAmount(); // 缓存的原始总费用
            String unPayPrice = channelFee.getUnpayPrice(); // 缓存的原始待支付费用
            // Amounts are kept as strings and parsed with BigDecimal, so they must be numeric. An
            // upFee above the unpaid amount gives a negative reduction and raises the total.
            BigDecimal subtract = new BigDecimal(unPayPrice).subtract(new BigDecimal(modifyFeeRequest.getUpFee()));
            channelFee.setTotalAmount(new BigDecimal(totalAmount).subtract(subtract).toString());
            channelFee.setUnpayPrice(modifyFeeRequest.getUpFee());
            // sumPrice is cleared before the fee is written back under the same park and channel
            // key.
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
        // Stays 1 when the channel lookup does not succeed; otherwise it takes the channel's own
        // master flag.
        Integer isMaster = 1;
        ObjectResponse<ParkInoutdevice> channelInfo = parkService.getInOutDeviceByCode(applyNoPlateEnterRequest.getParkId(), channelCode);
        if (ObjectResponse.isSuccess(channelInfo)) {
            ParkInoutdevice parkInoutdevice = channelInfo.getData();
            isMaster = parkInoutdevice.getIsMaster();
        }
        DataEnterRequest enterRequest = new DataEnterRequest();
        // Copies matching properties from the apply request, then sets the channel, temporary-car
        // type, current entry time and the async notify topic explicitly.
        BeanUtils.copyProperties(applyNoPlateEnterRequest, enterRequest);
        enterRequest.setAisleCode(channelCode);
        enterRequest.setType(PlateTypeEnum.临时车.getType());
        enterRequest.setEnterTime(DateTools.unixTimestamp());
        enterRequest.setTopic(AsyncNotifyInterface.getTopic());
        enterRequest.setEnterWay(3);
        ObjectResponse<Void> objectResponse = allowEnter(fullDownGpIoOutService, enterRequest);
        if (ObjectResponse.isSuccess(objectResponse)) {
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
        FleetModeRequest request = new FleetModeRequest();
        request.setEnable(enable);
        return fullCloudFleetModeService.send(request, sn, parkId);
    }
}
