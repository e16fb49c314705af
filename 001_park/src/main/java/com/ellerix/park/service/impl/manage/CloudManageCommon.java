/*
 * Handles the cloud side of a parking channel: recording entries and exits, forced exits from a
 * manual gate opening, pushing fee display and voice to a lane, answering fee pulls, and retrying
 * a failed gate close. Most paths share per-channel cache entries kept by cacheHandle and keyed by
 * park code plus aisle or channel code: an exit request, an entrance request and a channel fee.
 * Fee pulls and voice reports write these entries, and exit and forced exit later read them to
 * fill the request they submit. When an entry is missing, a soft trigger is sent through the given
 * CaptureService; a "12002" reply ends the call early, otherwise a minimal request is built.
 * Offline requests skip devices and caches and go straight to the order services.
 */
package com.ellerix.park.service.impl.manage;

import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.api.order.OrderPayService;
import com.ellerix.cloudcenter.api.order.OrderService;
import com.ellerix.cloudcenter.domain.charge.dto.OrderSumFeeDto;
import com.ellerix.cloudcenter.domain.enumeration.SwitchTypeEnum;
import com.ellerix.cloudcenter.domain.request.CarEnterRequest;
import com.ellerix.cloudcenter.domain.request.CarExitRequest;
import com.ellerix.cloudcenter.domain.request.CloseBrakeRequest;
import com.ellerix.cloudcenter.domain.request.DataEnterRequest;
import com.ellerix.cloudcenter.domain.request.DataExitRequest;
import com.ellerix.cloudcenter.domain.request.OpenBrakeRequest;
import com.ellerix.cloudcenter.domain.request.OpeningDtoRequest;
import com.ellerix.cloudcenter.domain.request.PullfeeRequest;
import com.ellerix.cloudcenter.domain.request.QueryOrderFeeRequest;
import com.ellerix.cloudcenter.domain.request.VoiceReportRequest;
import com.ellerix.cloudcenter.domain.request.p2c.SoftTriggerRequest;
import com.ellerix.cloudcenter.domain.response.ExitCarInfoResponse;
import com.ellerix.cloudcenter.domain.response.PullfeeResponse;
import com.ellerix.cloudcenter.domain.response.QueryOrderFeeResponse;
import com.ellerix.cloudcenter.domain.response.p2c.CarEnterResult;
import com.ellerix.cloudcenter.domain.response.p2c.RemoteSwitchResponse;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.common.utils.CodeTools;
import com.ellerix.common.utils.DateTools;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.common.utils.StringUtils;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.service.down.CaptureService;
import com.ellerix.park.service.down.RemoteOperaService;
import com.ellerix.park.service.down.p2c.impl.HintServiceImpl;
import com.ellerix.park.service.down.p2c.impl.P2cRemoteSwitchServiceImpl;
import com.ellerix.park.service.down.p2c.impl.SoftTriggerServiceImpl;
import com.ellerix.park.service.down.p2c.impl.TakePicturesServiceImpl;
import com.ellerix.park.service.flow.p2c.FlowCondition;
import com.ellerix.park.service.handle.PublicHandle;
import com.ellerix.park.service.handle.showsay.DownShowSayHandle;
import com.ellerix.park.service.handle.showsay.LedSayHandle;
import com.ellerix.park.service.handle.showsay.LedShowHandle;
import com.ellerix.park.service.impl.base.ManageServiceBase;
import com.ellerix.third.utils.RedisUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base for concrete manage services. Fields used below but not declared here, such as parkService,
 * cacheHandle, carOrderExitService, carOrderEnterService and ossService, are inherited from
 * ManageServiceBase. The injected fields are protected so subclasses can use the same instances.
 */
public class CloudManageCommon extends ManageServiceBase {

    private static final Logger log = LoggerFactory.getLogger(CloudManageCommon.class);

    @Autowired
    protected SoftTriggerServiceImpl softTriggerService;
    @Autowired
    protected TakePicturesServiceImpl takePicturesService;
    /**
     * Order lookups by number or by plate in park, and the p2c fee query used for entrance and
     * exit channels.
     */
    @Autowired
    protected OrderService orderService;
    /**
     * Sends the close command in sendClose; its reply carries the result flag, image and execute
     * time.
     */
    @Autowired
    protected P2cRemoteSwitchServiceImpl remoteSwitchService;
    @Autowired
    protected HintServiceImpl hintService;
    /**
     * Returns the summed paid, discount and total amounts of an order; used to check whether a car
     * has paid since its fee was cached.
     */
    @Autowired
    protected OrderPayService orderPayService;
    @Autowired
    protected LedShowHandle ledShowHandle;
    @Autowired
    protected LedSayHandle ledSayHandle;

    /**
     * Pushes display text and voice to a lane; its reply code is checked only in callVoiceReport.
     */
    @Autowired
    protected DownShowSayHandle downShowSayHandle;
    @Autowired
    protected PublicHandle publicHandle;
    /**
     * Read only for the soft-trigger image stored under "softTrigger:image:" plus the channel id.
     */
    @Autowired
    protected RedisUtils redisUtils;


    /**
     * Builds and submits an exit straight from the platform request, without the exit cache, so
     * nothing the camera captured (image, fee amounts) is included. Used for offline requests and
     * after a soft trigger that did not end the call.
     */
    protected ObjectResponse<Void> noConExit(DataExitRequest exitRequest, Long parkId, String plateNum) {
        CarExitRequest carExitRequest = new CarExitRequest();
        carExitRequest.setParkCode(exitRequest.getParkCode());
        carExitRequest.setParkId(parkId);
        carExitRequest.setOrderNum(exitRequest.getOrderNum());
        carExitRequest.setType(exitRequest.getType());
        carExitRequest.setCarType(exitRequest.getCarType());
        // The exit time is stored in seconds. A Date of 1700000000123 ms becomes 1700000000; a
        // missing time becomes the current Unix time.
        carExitRequest.setExitTime(exitRequest.getExitTime() == null ? DateTools.unixTimestamp()
                : exitRequest.getExitTime().getTime() / 1000);
        carExitRequest.setPlateNum(plateNum);
        carExitRequest.setTriggerType(2);
        carExitRequest.setParkCode(exitRequest.getParkCode());
        carExitRequest.setInandoutCode(exitRequest.getAisleCode());
        // The channel name is looked up only when an aisle code is given. An unknown code goes
        // through notError with its message before getData is read.
        if (exitRequest.getAisleCode() != null) {
            ObjectResponse<ParkInoutdevice> objectResponse = parkService.getInOutDeviceByCode(parkId, exitRequest.getAisleCode());
            ObjectResponse.notError(objectResponse, "通道编号不存在");
            carExitRequest.setInandoutName(objectResponse.getData().getInandoutName());
        }
        carExitRequest.setExitWay(exitRequest.getExitWay());
        carExitRequest.setOperAccount(exitRequest.getOperAccount());
        carExitRequest.setExitTerminal(exitRequest.getExitTerminal());
        ObjectResponse<Map<String, Object>> enterObjectResponse = carOrderExitService.exit(carExitRequest);
        // A success drops the service's map payload. A failure passes its code and message through
        // unchanged.
        if (ObjectResponse.isSuccess(enterObjectResponse)) {
            return ObjectResponse.success();
        } else {
            log.info("[平台离场] 无牌车离场失败，返回：{}", enterObjectResponse);
            return ObjectResponse.failed(enterObjectResponse.getCode(), enterObjectResponse.getMsg());
        }
    }

    /**
     * Passes a null local order number, so the no-entry fallback at the end of the full overload
     * never applies.
     */
    protected ExitCarInfoResponse getExitCarInfoResponse(Long parkId, String parkCode, CarExitRequest carExitRequest) {
        return getExitCarInfoResponse(parkId, parkCode, carExitRequest, null);
    }

    /**
     * Fills exit display data. With an order number, that order is looked up by number and park.
     * Without one, the car currently in the park is looked up by plate and park code, and its
     * order number is copied. Entry fields are filled only when the lookup returns code "200";
     * otherwise they stay null.
     */
    protected ExitCarInfoResponse getExitCarInfoResponse(Long parkId, String parkCode, CarExitRequest carExitRequest, String localOrderNum) {
        ExitCarInfoResponse exitCarInfoResponse = new ExitCarInfoResponse();
        String orderNum = carExitRequest.getOrderNum();
        exitCarInfoResponse.setExitNum(carExitRequest.getPlateNum());
        exitCarInfoResponse.setCarType(carExitRequest.getCarType());
        exitCarInfoResponse.setType(carExitRequest.getType());
        if (StringUtils.isNotBlank(orderNum)) {
            OrderInfo orderInfo = new OrderInfo();
            orderInfo.setOrderNum(orderNum);
            orderInfo.setParkId(parkId);
            ObjectResponse<OrderInfo> byOrderInfo = orderService.findByOrderInfo(orderInfo);
            if (byOrderInfo.getCode().equals("200")) {
                OrderInfo data = byOrderInfo.getData();
                // Order enter times are Unix seconds and Date needs milliseconds, so 1700000000
                // becomes 1700000000000.
                exitCarInfoResponse.setEnterTime(new Date(data.getEnterTime() * 1000));
                exitCarInfoResponse.setEnterNum(data.getPlateNum());
                exitCarInfoResponse.setLocalOrderNum(data.getLocalOrderNum());
                exitCarInfoResponse.setNoneEnterFlag(data.getNoneEnterFlag());
            }
            // The request's order number is echoed even when the lookup failed, so getOrderNum is
            // non-null on this branch.
            exitCarInfoResponse.setOrderNum(carExitRequest.getOrderNum());
        } else {
            String plateNum = carExitRequest.getPlateNum();
            ObjectResponse<OrderInfo> byOrderInfo = orderService.findInPark(plateNum, parkCode);
            if (byOrderInfo.getCode().equals("200")) {
                OrderInfo data = byOrderInfo.getData();
                exitCarInfoResponse.setEnterTime(new Date(data.getEnterTime() * 1000));
                exitCarInfoResponse.setEnterNum(data.getPlateNum());
                exitCarInfoResponse.setOrderNum(data.getOrderNum());
                exitCarInfoResponse.setLocalOrderNum(data.getLocalOrderNum());
                exitCarInfoResponse.setNoneEnterFlag(data.getNoneEnterFlag());
            }
        }
        // A missing exit time falls back to now rather than staying null, so the response always
        // has an exit time.
        Long exitTime = carExitRequest.getExitTime();
        if (exitTime != null) {
            exitCarInfoResponse.setExitTime(new Date(exitTime * 1000));
        } else {
            exitCarInfoResponse.setExitTime(new Date());
        }
        String maxImage = carExitRequest.getMaxImage();
        // maxImage is a storage path: ossService turns it into a viewable URL, and the raw path is
        // kept as well.
        if (maxImage != null) {
            exitCarInfoResponse.setImgUrl(ossService.getImageUrl(maxImage));
            exitCarInfoResponse.setImgPath(maxImage);
        }
        // The local order number applies only when neither the request nor the in-park lookup gave
        // an order number. It marks the car as having no entry record (flag 1).
        if (exitCarInfoResponse.getOrderNum() == null && localOrderNum != null) {
            exitCarInfoResponse.setLocalOrderNum(localOrderNum);
            exitCarInfoResponse.setNoneEnterFlag(1);
        }
        return exitCarInfoResponse;
    }

    /**
     * Records a forced exit for a manual gate opening. It does nothing when the plate has no
     * in-park order. The cached exit for the aisle is reused when present; otherwise a soft
     * trigger with EXCEPTION_EXIT context is sent first. The outcome is only logged, and the
     * caches are left in place.
     */
    protected void exceptionExit(CaptureService captureService, OpenBrakeRequest openBrakeRequest, String parkCode, String plateNum, String topic) {
        ObjectResponse<OrderInfo> inPark = orderService.findInPark(plateNum, parkCode);
        if (ObjectResponse.isSuccess(inPark)) {
            OrderInfo orderInfo = inPark.getData();
            CarExitRequest exit = cacheHandle.getExit(parkCode, openBrakeRequest.getAisleCode());
            if (exit == null) {
                // 无离场缓存时触发软触发
                ObjectResponse objectResponse = captureService.execute(orderInfo.getParkId(), parkCode, openBrakeRequest.getAisleCode(), topic,
                        SoftTriggerRequest.ExceptionExit.builder()
                                .biz(SoftTriggerRequest.ExtraInfoEnum.EXCEPTION_EXIT.val).type(2).plateNum(plateNum)
                                .orderNum(orderInfo.getOrderNum())
                                .operAccount(openBrakeRequest.getOperAccount())
                                .exitTerminal(openBrakeRequest.getExitTerminal())
                                .reasonType(openBrakeRequest.getReasonType())
                                .build()
                );
                // A "12002" reply from the capture service ends the call here with no exit
                // recorded and no log line.
                if ("12002".equals(objectResponse.getCode())) {
                    return;
                }
                // This fresh request has no park id, channel code, channel name or exit time. Only
                // the fields set below are filled before submission.
                exit = new CarExitRequest();
            } else {
                // A plate mismatch is only logged. The plate from the open request overwrites the
                // cached one just below.
                if (!exit.getPlateNum().equals(plateNum)) {
                    // 缓存车牌与实际车牌不一致
                    log.info("[手动开闸] 离场通道缓存的当前车牌号：{} 与开闸请求的车牌号：{} 不同", exit.getPlateNum(), plateNum);
                }
            }
            exit.setPlateNum(plateNum);
            exit.setOrderNum(orderInfo.getOrderNum());
            // Amounts come from the channel fee cache, usually written by p2cPullFee; without it,
            // the amounts stay as they were in the cached or fresh request.
            QueryOrderFeeResponse channelFee = cacheHandle.getChannelFee(parkCode, openBrakeRequest.getAisleCode());
            if (channelFee != null) {
                exit.setTotalAmount(channelFee.getTotalAmount());
                exit.setPaidAmount(channelFee.getPaidAmount());
                exit.setDiscountAmount(channelFee.getDiscountAmount());
            }
            exit.setExitWay(4);
            // The operator and terminal override cached values only when supplied, so a cached
            // operator survives a request that lacks one.
            if (openBrakeRequest.getOperAccount() != null) {
                exit.setOperAccount(openBrakeRequest.getOperAccount());
            }
            if (openBrakeRequest.getExitTerminal() != null) {
                exit.setExitTerminal(openBrakeRequest.getExitTerminal());
            }
            ObjectResponse<Map<String, Object>> exceptionExit = carOrderExitService.exceptionExit(exit, openBrakeRequest.getReasonType());
            if (!ObjectResponse.isSuccess(exceptionExit)) {
                log.info("[手动开闸] 异常离场失败，车牌号：{}", plateNum);
            } else {
                log.info("[手动开闸] 异常离场成功，车牌号：{}", plateNum);
            }
        }
    }

    /**
     * Resolves a park id from its code. The lookup passes through notError before getData is read.
     */
    protected Long getParkId(String parkCode) {
        ObjectResponse<Park> byParkCode = parkService.findByParkCode(parkCode);
        ObjectResponse.notError(byParkCode);
        Park park = byParkCode.getData();
        return park.getId();
    }


    /**
     * Pushes the fee display and voice to a lane, then makes sure the lane's exit or entrance
     * cache holds this plate and order so a later exit or entry finds them. Failure codes: "3003"
     * when the lane serial number cannot be read or the push did not return "200"; a soft
     * trigger's "12002" reply is returned as is.
     */
    protected ObjectResponse<Void> callVoiceReport(CaptureService captureService, VoiceReportRequest voiceReportRequest) {
        String parkCode = voiceReportRequest.getParkCode();
        String aisleCode = voiceReportRequest.getAisleCode();
        String fee = voiceReportRequest.getFee();
        // Fees of zero or less are skipped and reported as success; for example "0.00" parses to 0
        // and returns here before any device or cache access.
        if (NumberUtils.parseDouble(fee) <= 0) {
            log.info("[端云-语音播报] 0元费用无需下发屏显语音, {}", voiceReportRequest);
            return ObjectResponse.success();
        }
        String serialNumber;
        try {
            // The serial number identifies the lane's device. A ResponseBodyException from the
            // cache lookup is turned into "3003" instead of propagating.
            serialNumber = cacheHandle.getSerialNumber(parkCode, aisleCode);
        } catch (ResponseBodyException e) {
            return ObjectResponse.failed("3003");
        }
        String plateNum = voiceReportRequest.getPlateNum();
        ObjectResponse<Park> byParkCode = parkService.findByParkCode(parkCode);
        ObjectResponse.notError(byParkCode);
        Park park = byParkCode.getData();
        ObjectResponse<ParkInoutdevice> channelResp = parkService.getInOutDeviceByCode(park.getId(), aisleCode);
        ObjectResponse.notError(channelResp, "通道号不存在");
        Integer exType = channelResp.getData().getInandoutType();
        String orderNum = voiceReportRequest.getOrderNum();

        // Type defaults to 1 and keeps that value for an entrance lane with no cached entrance
        // request.
        int type = 1;
        CarExitRequest exit = null;
        CarEnterRequest enterRequest = null;
        // Inandout type 2 is taken as an exit lane; any other value takes the entrance branch. At
        // an exit the order must exist, because its vehicle type is used.
        if (exType == 2) {
            // 出口，根据订单获取该车的车辆类型
            ObjectResponse<OrderInfo> orderInfoObjectResponse = orderService.findByOrderNum(orderNum);
            ObjectResponse.notError(orderInfoObjectResponse, "当前车辆不在场内");
            type = orderInfoObjectResponse.getData().getType();
            exit = cacheHandle.getExit(parkCode, aisleCode);
        } else {
            // 入口
            enterRequest = cacheHandle.getEntrance(parkCode, aisleCode);
            if (enterRequest != null) {
                type = enterRequest.getType();
            }
        }

        // These keys are the template values passed to showSayExec; fee and park time come
        // straight from the voice request.
        Map<String, Object> para = new HashMap<>();
        para.put("fee", voiceReportRequest.getFee());
        para.put("parkTime", voiceReportRequest.getParkTime());
        para.put("orderNum", voiceReportRequest.getOrderNum());

        // Uses the 欠费补缴 result code when the request says there is unpaid debt, otherwise 需缴费. Its
        // reply is checked only at the end, after the cache has been updated, so the cache is
        // written even when the push fails.
        ObjectResponse objectResponse = downShowSayHandle.showSayExec(park.getId(), parkCode,
                channelResp.getData().getId(), plateNum, type,
                voiceReportRequest.isHasNotPay() ? FlowCondition.ResultCode.欠费补缴 : FlowCondition.ResultCode.需缴费,
                para, serialNumber, exType, aisleCode, true);

        if (exType == 2) {
            if (exit == null) {
                log.info("[端云-语音播报] 疑似出口相机识别成了无牌车，参数：{},{}", parkCode, aisleCode);
                // The soft trigger carries the show-say reply code and message, so whatever
                // handles the trigger can see how the push went.
                ObjectResponse objectResponse2 = captureService.execute(park.getId(), parkCode, aisleCode, voiceReportRequest.getTopic(),
                        SoftTriggerRequest.CallVoiceReport.builder()
                                .biz(SoftTriggerRequest.ExtraInfoEnum.CALL_VOICE_REPORT.val).plateNum(plateNum)
                                .type(exType).orderNum(voiceReportRequest.getOrderNum())
                                .code(objectResponse.getCode()).msg(objectResponse.getMsg())
                                .build()
                );
                if ("12002".equals(objectResponse2.getCode())) {
                    return objectResponse2;
                }
                exit = new CarExitRequest();
                // 通道已经触发软触发, 但是未获取到车辆信息. 有可能会离场失败
                exit.setParkCode(parkCode);
                exit.setParkId(park.getId());
                exit.setInandoutCode(voiceReportRequest.getAisleCode());
                log.info("[端云-语音播报] 软触发未获取到结果，会影响到离场，参数：{},{}", parkCode, aisleCode);
            }
            // The plate and order from the voice request overwrite the cached values. The entry is
            // then written back for exit() to pick up.
            exit.setPlateNum(plateNum);
            exit.setOrderNum(voiceReportRequest.getOrderNum());
            cacheHandle.setExit(parkCode, aisleCode, exit);
        } else {
            if (enterRequest == null) {
                // 补触发云端软触发, 获取前方车辆车牌信息
                log.info("[端云-语音播报] 疑似入口相机识别成了无牌车，参数：{},{}", parkCode, aisleCode);
                ObjectResponse objectResponse2 = captureService.execute(park.getId(), parkCode, aisleCode, voiceReportRequest.getTopic(),
                        SoftTriggerRequest.CallVoiceReport.builder()
                                .biz(SoftTriggerRequest.ExtraInfoEnum.CALL_VOICE_REPORT.val).plateNum(plateNum)
                                .type(exType).orderNum(voiceReportRequest.getOrderNum())
                                .code(objectResponse.getCode()).msg(objectResponse.getMsg())
                                .build()
                );
                if ("12002".equals(objectResponse2.getCode())) {
                    return objectResponse2;
                }
                enterRequest = new CarEnterRequest();
                // 通道已经触发软触发, 但是未获取到车辆信息. 有可能会放行失败
                enterRequest.setParkCode(parkCode);
                enterRequest.setParkId(park.getId());
                enterRequest.setInandoutCode(voiceReportRequest.getAisleCode());
                log.info("[端云-语音播报] 软触发未获取到结果，会影响到离场，参数：{},{}", parkCode, aisleCode);
            }
            // As at the exit, the entrance cache is refreshed with this plate and order even when
            // the push has failed.
            enterRequest.setPlateNum(plateNum);
            enterRequest.setOrderNum(voiceReportRequest.getOrderNum());
            cacheHandle.setEntrance(parkCode, aisleCode, enterRequest);
        }
        if (objectResponse == null || !objectResponse.getCode().equals("200")) {
            log.info("[端云-语音播报] 语音显示指令下发失败，车牌号：{}", plateNum);
            return ObjectResponse.failed("3003");
        }
        return ObjectResponse.success();
    }

    /**
     * Admits a car from the platform. Offline requests go straight to p2cEnter with no device
     * commands. Otherwise the steps are: read the lane serial number ("3003" on failure), send the
     * open command ("3002" when no message id comes back), look up the channel ("500" if unknown),
     * push display and voice, then hand off to the inherited enter(...).
     */
    protected ObjectResponse<Void> allowEnter(RemoteOperaService remoteOperaService, DataEnterRequest enterRequest) {
        String parkCode = enterRequest.getParkCode();
        Long parkId = getParkId(parkCode);
        String plateNum = enterRequest.getPlateNum();
        if (enterRequest.isOffLine()) {
            return p2cEnter(enterRequest, plateNum, parkId, parkCode);
        }
        String msgId;
        String serialNumber;
        try {
            serialNumber = cacheHandle.getSerialNumber(parkCode, enterRequest.getAisleCode());
        } catch (ResponseBodyException e) {
            return ObjectResponse.failed("3003");
        }
        // A null message id means the open command was not sent, and the call fails before any
        // channel lookup or entry record.
        msgId = remoteOperaService.open(SwitchTypeEnum.开闸.getType(), parkId, enterRequest.getParkCode(), serialNumber, enterRequest.getPlateNum());
        if (msgId == null) {
            log.info("[平台入场] 开闸指令下发失败");
            return ObjectResponse.failed("3002");
        }
        ObjectResponse<ParkInoutdevice> channelResp = parkService.getInOutDeviceByCode(parkId, enterRequest.getAisleCode());
        ParkInoutdevice channel = channelResp.getData();
        if (channel == null) {
            return ObjectResponse.failed("500", "无效的通道编号");
        }
        // 显示文字和语音播放
        downShowSayHandle.showSayExec(parkId, parkCode, channel.getId(), plateNum,
                enterRequest.getType(), null, serialNumber, 1, enterRequest.getAisleCode(), false);
        return enter(enterRequest, parkCode, enterRequest.getAisleCode(), parkId, plateNum, enterRequest.getTopic());
    }

    /**
     * Creates the entry order directly from the request. It defaults type and car type to 1 and
     * enter way to 4, and sets open flag 0, trigger type 2, property 2 and noneEnterFlag false.
     * The channel must exist because its name is read from the lookup.
     */
    private ObjectResponse<Void> p2cEnter(DataEnterRequest enterRequest, String plateNum, Long parkId, String parkCode) {
        CarEnterRequest carEnterRequest = new CarEnterRequest();
        carEnterRequest.setPlateNum(plateNum);
        carEnterRequest.setType(enterRequest.getType() == null ? 1 : enterRequest.getType());
        carEnterRequest.setEnterTime(enterRequest.getEnterTime());
        carEnterRequest.setCarType(enterRequest.getCarType() == null ? 1 : enterRequest.getCarType());
        carEnterRequest.setVisitorQrRegistration(enterRequest.isVisitorQrRegistration());
        carEnterRequest.setVisitorVisitNum(enterRequest.getVisitorVisitNum());
        carEnterRequest.setVisitorPhone(enterRequest.getVisitorPhone());
        carEnterRequest.setInandoutCode(enterRequest.getAisleCode());
        ObjectResponse<ParkInoutdevice> objectResponse = parkService.getInOutDeviceByCode(parkId, enterRequest.getAisleCode());
        ObjectResponse.notError(objectResponse);
        carEnterRequest.setInandoutName(objectResponse.getData().getInandoutName());
        carEnterRequest.setOpenFlag(0);
        carEnterRequest.setTriggerType(2);
        carEnterRequest.setProperty(2);
        carEnterRequest.setParkId(parkId);
        carEnterRequest.setParkCode(parkCode);
        carEnterRequest.setEnterWay(enterRequest.getEnterWay() != null ? enterRequest.getEnterWay() : 4);
        carEnterRequest.setNoneEnterFlag(false);
        carEnterRequest.setRemark(enterRequest.getRemark());
        carEnterRequest.setEnterTerminal(enterRequest.getEnterTerminal());
        carEnterRequest.setOperaUser(enterRequest.getOperaUser());
        ObjectResponse<?> resp = carOrderEnterService.enter(carEnterRequest);
        // ObjectResponse.instance rewraps the enter service's reply as a Void response, so its
        // payload is dropped.
        return ObjectResponse.instance(resp);
    }

    /**
     * Records a car's exit. Offline requests use noConExit. With no cached exit for the aisle, a
     * soft trigger carrying the whole request is sent; a "12002" reply is returned, otherwise
     * noConExit runs. With a cache, request values are merged into the cached request and
     * submitted. The exit and fee caches are cleared only on success.
     */
    protected ObjectResponse<Void> exit(CaptureService captureService, DataExitRequest exitRequest, String parkCode, String aisleCode, Long parkId, String plateNum, String topic) {
        if (exitRequest.isOffLine()) {
            log.debug("isOffLine:{}", exitRequest.isOffLine());
            return noConExit(exitRequest, parkId, plateNum);
        }
        CarExitRequest exit = cacheHandle.getExit(parkCode, aisleCode);
        if (exit == null) {
            // 离场缓存不存在, 触发软触发
            ObjectResponse<Void> objectResponse = captureService.execute(parkId, parkCode, aisleCode, topic,
                    SoftTriggerRequest.AllowExit.builder().biz(SoftTriggerRequest.ExtraInfoEnum.ALLOW_EXIT.val)
                            .type(2).requestVO(exitRequest).build()
            );
            if (objectResponse.getCode().equals("12002")) {
                return objectResponse;
            }
            return noConExit(exitRequest, parkId, plateNum);
        }
        String cacheOrderNum = exit.getOrderNum();
        // A request order that differs from the cached one is only logged. The request's order
        // still wins below unless it is null.
        if (cacheOrderNum != null && !cacheOrderNum.equals(exitRequest.getOrderNum())) {
            log.warn("[平台离场] 订单与缓存中的异常订单不匹配，缓存数据为:{},请求参数为:{}", exit, exitRequest);
        }
        // The caller's request object is changed here, so a missing exit time becomes now for the
        // caller as well.
        if (exitRequest.getExitTime() == null) {
            exitRequest.setExitTime(new Date());
        }
        String orderNum = exitRequest.getOrderNum();
        ObjectResponse<OrderInfo> orderInfoObjectResponse = orderService.findByOrderNum(orderNum);
        if (ObjectResponse.isSuccess(orderInfoObjectResponse)) {
            OrderInfo orderInfo = orderInfoObjectResponse.getData();
            Long enterTime = orderInfo.getEnterTime();
            // An exit earlier than the entry is reset to now. Enter 1700000600 with exit
            // 1700000000 gives 1700000600 > 1700000000, so now is used.
            if (enterTime > exitRequest.getExitTime().getTime() / 1000) {
                // 离场时间早于入场时间
                exitRequest.setExitTime(new Date());
            }
        }
        exit.setType(exitRequest.getType());
        exit.setInandoutCode(aisleCode);
        // The channel name is looked up only when the cache lacks it and an aisle code exists; an
        // unknown code goes through notError.
        if (exit.getInandoutName() == null && aisleCode != null) {
            ObjectResponse<ParkInoutdevice> objectResponse = parkService.getInOutDeviceByCode(parkId, aisleCode);
            ObjectResponse.notError(objectResponse, "通道编号不存在");
            exit.setInandoutName(objectResponse.getData().getInandoutName());
        }
        // The car type and order number come from the request when present, else from the cache.
        exit.setCarType(exitRequest.getCarType() != null ? exitRequest.getCarType() : exit.getCarType());
        exit.setOrderNum(orderNum == null ? cacheOrderNum : orderNum);
        exit.setPlateNum(exitRequest.getPlateNum());
        // A cached exit time wins over the request's, so the earlier correction only matters when
        // the cache has none. Cached 1700000300 stays as is.
        exit.setExitTime(exit.getExitTime() != null ? exit.getExitTime() : exitRequest.getExitTime().getTime() / 1000);
        if (exitRequest.getOperAccount() != null) {
            exit.setOperAccount(exitRequest.getOperAccount());
        }
        if (exitRequest.getExitWay() != null) {
            exit.setExitWay(exitRequest.getExitWay());
        }
        if (exitRequest.getExitTerminal() != null) {
            exit.setExitTerminal(exitRequest.getExitTerminal());
        }

        ObjectResponse<Map<String, Object>> objectResponse = carOrderExitService.exit(exit);
        // 把缓存删除
        if (ObjectResponse.isSuccess(objectResponse)) {
            // Both entries for this aisle are cleared, so the next car on the lane cannot inherit
            // this car's exit data or fee.
            cacheHandle.removeExit(parkCode, aisleCode);
            cacheHandle.removeChannelFee(parkCode, aisleCode);
            return ObjectResponse.success();
        }
        // On failure both caches stay, so a retry of the exit reuses the same cached data.
        return ObjectResponse.failed(objectResponse.getCode(), objectResponse.getMsg());
    }


    /**
     * Copies the same-named properties of any request bean (sendClose passes a CloseBrakeRequest)
     * into an opening record, adds the image and execute time, and saves it through parkService.
     */
    public void addOpeningRecord(Object openBrakeRequest, String image, Long executeTime) {
        OpeningDtoRequest openingDtoRequest = new OpeningDtoRequest();
        BeanUtils.copyProperties(openBrakeRequest, openingDtoRequest);
        openingDtoRequest.setImgUrl(image);
        openingDtoRequest.setExecuteTime(executeTime);
        parkService.saveOpeningRecord(openingDtoRequest);
    }

    /**
     * 主动查询用户账单 p2c
     */
    protected ObjectResponse<PullfeeResponse> p2cPullFee(PullfeeRequest pullfeeRequest, QueryOrderFeeRequest queryOrderFeeRequest, String parkCode, String channelId) {
        // The fee cache is read with the request's park and aisle codes, but written with the
        // parkCode and channelId arguments. At an entrance the call only refreshes the cache and
        // returns an empty success. At an exit it answers from the cache when the plate matches
        // and the car type is null or equal; otherwise it queries a new fee and caches both the
        // fee and an exit request.
        PullfeeResponse pullfeeResponse = new PullfeeResponse();
        // 1. 查询缓存中有无费用直接返回
        QueryOrderFeeResponse channelFee = cacheHandle.getChannelFee(pullfeeRequest.getParkCode(), pullfeeRequest.getAisleCode());
        // The channel is resolved by channelId alone. Its inandout type, with 1 meaning entrance,
        // picks the branch and is copied into the fee query.
        ObjectResponse<ParkInoutdevice> inoutObjectResponse = parkService.getInoutDeviceByCode(channelId);
        ObjectResponse.notError(inoutObjectResponse, "通道编号不存在");
        queryOrderFeeRequest.setExType(inoutObjectResponse.getData().getInandoutType());
        // 2. 出入口分别处理
        if (inoutObjectResponse.getData().getInandoutType() == 1) {
            // 2.1 入口: 通道缓存为空或车牌不一致时重新查费并缓存, 直接返回
            if (channelFee == null || !channelFee.getPlateNum().equals(pullfeeRequest.getPlateNum())) {
                log.warn("[入口查费] 当前通道费用缓存为空或车牌号不一致, 当前缓存[{}], 参数车牌号[{}]", channelFee, pullfeeRequest.getPlateNum());
                // A failed fee query leaves the cache unchanged, and the entrance branch still
                // reports success.
                ObjectResponse<QueryOrderFeeResponse> objectResponse = orderService.p2cQueryFee(queryOrderFeeRequest);
                if (ObjectResponse.isSuccess(objectResponse)) {
                    cacheHandle.setChannelFee(parkCode, channelId, objectResponse.getData());
                }
            }
            return ObjectResponse.success();
        } else {
            // 2.2 出口
            if (channelFee != null && channelFee.getPlateNum().equals(pullfeeRequest.getPlateNum()) &&
                    (channelFee.getCarType() == null || channelFee.getCarType().equals(pullfeeRequest.getCarType()))) {
                // 缓存里有费用，且车牌相等, 且车型为空或一致
                // 2.2.1 如果有人工支付的订单, 重新拉取支付信息后, 本地计费并入缓存后续单独返回
                boolean newPayFlag = false;
                String cacheUnpayPrice = channelFee.getUnpayPrice();
                // Only a cached unpaid amount above zero triggers a check for payments made since
                // the fee was cached; otherwise the cached figures are returned as they are.
                if (NumberUtils.toFloat(cacheUnpayPrice) > 0) {
                    // 订单未付款, 需要重新查账单
                    ObjectResponse<OrderSumFeeDto> sumFee = orderPayService.getSumFee(
                            pullfeeRequest.getParkCode(),pullfeeRequest.getOrderNum());
                    if (sumFee != null && sumFee.getCode().equals("200")) {
                        float unpayPrice = NumberUtils.toFloat(channelFee.getUnpayPrice());
                        float paidAmount = NumberUtils.toFloat(channelFee.getPaidAmount());
                        OrderSumFeeDto data = sumFee.getData();
                        float paidPrice = data.getPaidPrice();
                        // Payment counts as complete when the server's paid total equals cached
                        // paid plus cached unpaid. Paid 5.00 plus unpaid 10.00 gives 15.0, and a
                        // server total of 15.0 matches; 12.0 does not, so the cached figures are
                        // returned.
                        if (paidPrice == NumberUtils.decimalAdd(paidAmount, unpayPrice).floatValue()) {
                            // 真支付了
                            log.info("[人工查询费用] 查询到用户已支付，参数[{}]", pullfeeRequest);
                            newPayFlag = true;
                            // The response shows the server's paid and discount totals and zero
                            // left to pay. The cached fee is then zeroed the same way so later
                            // pulls agree.
                            pullfeeResponse.setTotalPrice(channelFee.getTotalAmount());
                            pullfeeResponse.setDiscountPrice(String.valueOf(data.getDiscountPrice()));
                            pullfeeResponse.setCurrentDiscountPrice("0.00");
                            pullfeeResponse.setPaidPrice(String.valueOf(paidPrice));
                            pullfeeResponse.setNeedPayPrice("0.00");
                            pullfeeResponse.setTradeNo(channelFee.getTradeNo());
                            pullfeeResponse.setOrderNum(channelFee.getOrderNum());
                            // 更新费用
                            channelFee.setUnpayPrice("0.00");
                            channelFee.setPaidAmount(String.valueOf(paidPrice));
                            channelFee.setDiscountAmount(String.valueOf(data.getDiscountPrice()));
                            channelFee.setDiscountPrice("0.00");
                            channelFee.setSumPrice("0.00");
                            channelFee.setPayTime(data.getLastPayTime());
                            // 更新缓存
                            if (channelFee.getTradeNo() == null && NumberUtils.toPrimitive(pullfeeRequest.getSource()) == 1) {
                                // A trade number is made only when the cache has none and the
                                // source is 1. The cached fee is then flagged offline, so a
                                // repeated pull reuses the same number.
                                String tradeNo = CodeTools.GenerateTradeNo();
                                channelFee.setTradeNo(tradeNo);
                                channelFee.setIsOffline(true);
                                pullfeeResponse.setTradeNo(tradeNo);
                            }
                            cacheHandle.setChannelFee(parkCode, channelId, channelFee);
                            // 更新离场缓存信息
                            CarExitRequest cacheExit = cacheHandle.getExit(parkCode, channelId);
                            // The exit cache is rebuilt when it is missing or holds another order.
                            // The fee's query time becomes the exit time, so the exit matches the
                            // figure just shown. Exit way is 4, and the image comes from the
                            // soft-trigger key in Redis.
                            if (cacheExit == null || !cacheExit.getOrderNum().equals(channelFee.getOrderNum())) {
                                cacheExit = new CarExitRequest();
                                cacheExit.setOpenFlag(0);
                                cacheExit.setCarType(pullfeeRequest.getCarType());
                                cacheExit.setExitTime(channelFee.getQueryTime());
                                cacheExit.setOrderNum(channelFee.getOrderNum());
                                cacheExit.setPlateNum(channelFee.getPlateNum());
                                cacheExit.setInandoutCode(channelId);
                                ObjectResponse<Park> parkObjectResponse = parkService.findByParkCode(parkCode);
                                ObjectResponse<ParkInoutdevice> objectResponse =
                                        parkService.getInOutDeviceByCode(parkObjectResponse.getData().getId(), channelId);
                                if (ObjectResponse.isSuccess(objectResponse)) {
                                    cacheExit.setInandoutName(objectResponse.getData().getInandoutName());
                                }
                                cacheExit.setParkId(parkObjectResponse.getData().getId());
                                cacheExit.setParkCode(parkCode);
                                cacheExit.setOperAccount(pullfeeRequest.getOperaAccount());
                                cacheExit.setExitTerminal(pullfeeRequest.getExitTerminal());
                                cacheExit.setExitWay(4);
                                String softImage = redisUtils.get("softTrigger:image:" + channelId, String.class);
                                cacheExit.setMaxImage(softImage);
                                cacheHandle.setExit(parkCode, channelId, cacheExit);
                            }
                        }
                    }

                }
                // Cached path: the displayed discount adds the amount already granted to the
                // current discount as floats. For example 2.0 plus 1.5 shows "3.5", with "1.5" as
                // the current discount.
                if (!newPayFlag) {
                    log.info("[人工查询费用] 直接从缓存中加载费用，参数[{}]", pullfeeRequest);
                    // 2.2.2 无人工支付的订单, 直接返回
                    pullfeeResponse.setTotalPrice(channelFee.getTotalAmount());
                    float discountAmount = NumberUtils.toFloat(channelFee.getDiscountAmount());
                    float discountPrice = NumberUtils.toFloat(channelFee.getDiscountPrice());
                    pullfeeResponse.setDiscountPrice(String.valueOf(discountAmount + discountPrice));
                    pullfeeResponse.setCurrentDiscountPrice(String.valueOf(discountPrice));
                    pullfeeResponse.setPaidPrice(channelFee.getPaidAmount());
                    pullfeeResponse.setNeedPayPrice(channelFee.getUnpayPrice());
                    pullfeeResponse.setOrderNum(channelFee.getOrderNum());
                    pullfeeResponse.setTradeNo(channelFee.getTradeNo());
                }
                // Both cache-hit paths share these three fields; the reconcile path does not set
                // them itself.
                pullfeeResponse.setQueryTime(channelFee.getQueryTime());
                pullfeeResponse.setLastPayTime(channelFee.getPayTime());
                pullfeeResponse.setInsideDetails(channelFee.getInsideDetails());
            } else {
                // 缓存中用户无信息
                log.info("[人工查询费用] 缓存中无费用信息，查询最新费用，参数[{}]", pullfeeRequest);
                // 以缓存中的离场时间作为计费截止时间
                CarExitRequest cacheExit = cacheHandle.getExit(parkCode, channelId);
                // The cached exit time becomes the billing end only when the cached plate matches,
                // so the fee matches the time the car was seen at the lane.
                if (cacheExit != null && cacheExit.getPlateNum().equals(pullfeeRequest.getPlateNum())) {
                    log.info("[人工查询费用] 以缓存中的离场时间作为计费截止时间, 车牌号[{}],计费截止时间[{}]",
                            pullfeeRequest.getPlateNum(), cacheExit.getExitTime());
                    queryOrderFeeRequest.setExitTime(cacheExit.getExitTime());
                }
                // queryOrderFee may throw when there is no entry record and the park does not
                // allow that case, or it may create a replacement entry order.
                ObjectResponse<QueryOrderFeeResponse> queryOrderFeeResponseObjectResponse = queryOrderFee(queryOrderFeeRequest);
                if (!ObjectResponse.isSuccess(queryOrderFeeResponseObjectResponse)) {
                    // 查费失败兼容用户已缴费的情况
                    if ("3004".equals(queryOrderFeeResponseObjectResponse.getCode())) {
                        ObjectResponse<OrderSumFeeDto> sumFee = orderPayService.getSumFee(
                                pullfeeRequest.getParkCode(), pullfeeRequest.getOrderNum());
                        if (sumFee != null && sumFee.getCode().equals("200")) {
                            OrderSumFeeDto orderSumFeeDto = sumFee.getData();
                            pullfeeResponse.setTotalPrice(String.valueOf(orderSumFeeDto.getTotalPrice()));
                            pullfeeResponse.setDiscountPrice(String.valueOf(orderSumFeeDto.getDiscountPrice()));
                            pullfeeResponse.setCurrentDiscountPrice("0.00");
                            pullfeeResponse.setPaidPrice(String.valueOf(orderSumFeeDto.getPaidPrice()));
                            pullfeeResponse.setNeedPayPrice("0.00");
                            pullfeeResponse.setOrderNum(orderSumFeeDto.getOrderNum());
                            pullfeeResponse.setQueryTime(orderSumFeeDto.getLastOrderTime());
                            pullfeeResponse.setLastPayTime(orderSumFeeDto.getLastPayTime());
                            return ObjectResponse.success(pullfeeResponse);
                        }
                    }
                    // 无法查到费用
                    log.info("[人工查询费用] 查询最新费用失败，参数[{}]", pullfeeRequest);
                    // Any other failure is reported as "3001", keeping the fee service's message.
                    return ObjectResponse.failed("3001", queryOrderFeeResponseObjectResponse.getMsg());
                }
                QueryOrderFeeResponse data = queryOrderFeeResponseObjectResponse.getData();
                String discountPrice = data.getDiscountPrice();
                String unpayPrice = data.getUnpayPrice();
                String discountAmount = data.getDiscountAmount();
                pullfeeResponse.setTotalPrice(data.getTotalAmount());
                // The displayed discount is the current discount plus the amount already
                // discounted, added with decimalAdd instead of float addition.
                pullfeeResponse.setDiscountPrice(NumberUtils.decimalAdd(discountPrice, discountAmount).toString());
                pullfeeResponse.setCurrentDiscountPrice(discountPrice);
                pullfeeResponse.setPaidPrice(data.getPaidAmount());
                pullfeeResponse.setNeedPayPrice(unpayPrice);
                pullfeeResponse.setQueryTime(data.getQueryTime());
                pullfeeResponse.setLastPayTime(data.getPayTime());
                pullfeeResponse.setOrderNum(data.getOrderNum());
                // 生成交易流水
                if (NumberUtils.toPrimitive(pullfeeRequest.getSource()) == 1) {
                    String tradeNo = CodeTools.GenerateTradeNo();
                    // 加入订单离线标识
                    pullfeeResponse.setTradeNo(tradeNo);
                    data.setTradeNo(tradeNo);
                    data.setIsOffline(true);
                }
                log.info("[人工查询费用] 将费用保存到缓存，费用[{}]", data);
                // The new fee always replaces any cached fee for this channel.
                cacheHandle.setChannelFee(parkCode, channelId, data);
                // An exit cache found above with a matching plate and the same order is kept,
                // along with its exit time; otherwise a new one is built exactly as in the
                // reconcile path.
                if (cacheExit == null || !data.getOrderNum().equals(cacheExit.getOrderNum())) {
                    cacheExit = new CarExitRequest();
                    cacheExit.setOpenFlag(0);
                    cacheExit.setCarType(pullfeeRequest.getCarType());
                    cacheExit.setExitTime(data.getQueryTime());
                    cacheExit.setOrderNum(data.getOrderNum());
                    cacheExit.setPlateNum(data.getPlateNum());
                    cacheExit.setInandoutCode(channelId);
                    ObjectResponse<Park> parkObjectResponse = parkService.findByParkCode(parkCode);
                    ObjectResponse<ParkInoutdevice> objectResponse =
                            parkService.getInOutDeviceByCode(parkObjectResponse.getData().getId(), channelId);
                    if (ObjectResponse.isSuccess(objectResponse)) {
                        cacheExit.setInandoutName(objectResponse.getData().getInandoutName());
                    }
                    cacheExit.setParkId(parkObjectResponse.getData().getId());
                    cacheExit.setParkCode(parkCode);
                    cacheExit.setOperAccount(pullfeeRequest.getOperaAccount());
                    cacheExit.setExitTerminal(pullfeeRequest.getExitTerminal());
                    cacheExit.setExitWay(4);
                    String softImage = redisUtils.get("softTrigger:image:" + channelId, String.class);
                    cacheExit.setMaxImage(softImage);
                    cacheHandle.setExit(parkCode, channelId, cacheExit);
                }
            }
            return ObjectResponse.success(pullfeeResponse);
        }
    }

    /**
     * Gets a fee for an exit query. With a blank order number the park config decides: no-entry
     * handling type 3, or type 2 with fixed fees set to 1, allows a replacement order and a fixed
     * fee; any other setting throws "无入场记录". With an order, an interior park's non-fee channel
     * gets a zero fee, and everything else goes to the server query with unpaid fees included.
     */
    private ObjectResponse<QueryOrderFeeResponse> queryOrderFee(QueryOrderFeeRequest queryOrderFeeRequest) {
        ObjectResponse<Park> parkObjectResponse = parkService.findByParkCode(queryOrderFeeRequest.getParkCode());
        ObjectResponse.notError(parkObjectResponse);
        Park park = parkObjectResponse.getData();
        ObjectResponse<ParkConfig> parkConfigObjectResponse = parkService.getParkConfig(park.getId());
        ObjectResponse.notError(parkConfigObjectResponse);
        ParkConfig parkConfig = parkConfigObjectResponse.getData();
        if (org.apache.commons.lang3.StringUtils.isBlank(queryOrderFeeRequest.getOrderNum())) {
            // 无入场记录
            // 无入场处理方式不为3, 且不是(处理方式2并收固定费用)时, 抛出异常
            if ((!Integer.valueOf(3).equals(parkConfig.getNoenterHandleType()))
                    && (!Integer.valueOf(2).equals(parkConfig.getNoenterHandleType()) || !Integer.valueOf(1).equals(parkConfig.getIsfixedfees()))) {
                throw new ResponseBodyException("500", "无入场记录");
            } else {
                // 获取固定费用
                Integer carType = queryOrderFeeRequest.getCarType();
                // Car type 2 uses the large-vehicle fixed fee; any other or null car type uses the
                // standard fixed fee.
                Integer fixedFeeValue = (carType != null && carType == 2) ? parkConfig.getFixedFeeValueBig() : parkConfig.getFixedfeevalue();
                float fixedFee = fixedFeeValue;
                // 补录入场订单
                ObjectResponse<ParkInoutdevice> inOutDeviceByCode = parkService.getInOutDeviceByCode(park.getId(), queryOrderFeeRequest.getChannelId());
                ObjectResponse.notError(inOutDeviceByCode);
                // The replacement entry uses the query's exit time, or now, as its enter time. If
                // replenishOrder fails, the order number set below is null.
                String orderNum = replenishOrder(queryOrderFeeRequest.getPlateNum(), park.getId(), park.getParkCode(),
                        queryOrderFeeRequest.getCarType(), queryOrderFeeRequest.getChannelId(), inOutDeviceByCode.getData().getInandoutName(),
                       queryOrderFeeRequest.getExitTime()==null? DateTools.unixTimestamp():queryOrderFeeRequest.getExitTime());
                queryOrderFeeRequest.setOrderNum(orderNum);
                return fixedFeeRet(queryOrderFeeRequest, parkConfig, park, fixedFee);
            }
        } else {
            // 对于内部停车场的情况, 如果通道不收费, 直接走返回费用0的流程
            if(Integer.valueOf(1).equals(park.getIsInterior()) && queryOrderFeeRequest.getChannelId() != null) {
                ObjectResponse<ParkInoutdevice> inOutDeviceByCode = parkService.getInOutDeviceByCode(park.getId(), queryOrderFeeRequest.getChannelId());
                ObjectResponse.notError(inOutDeviceByCode);
                ParkInoutdevice parkInoutdevice = inOutDeviceByCode.getData();
                if(Integer.valueOf(0).equals(parkInoutdevice.getIsFee())) {
                    return fixedFeeRet(queryOrderFeeRequest, parkConfig, park, 0F);
                }
            }
            queryOrderFeeRequest.setWithNotPay(true);
            return orderService.p2cQueryFee(queryOrderFeeRequest);
        }
    }

    /**
     * Builds a fee reply without a server query: enter and query times now, park time 0, and total
     * and unpaid both the given fee. A fee of 10 gives "10.0" for both, and paid and discount
     * amounts are "0". Status is 2, and free time comes from the park config with 15 as the
     * argument.
     */
    private ObjectResponse<QueryOrderFeeResponse> fixedFeeRet(QueryOrderFeeRequest queryOrderFeeRequest, ParkConfig parkConfig, Park park, float fixedFee) {
        // 返回固定费用
        QueryOrderFeeResponse queryOrderFeeResponse = new QueryOrderFeeResponse();
        queryOrderFeeResponse.setOrderNum(queryOrderFeeRequest.getOrderNum());
        queryOrderFeeResponse.setParkName(park.getParkName());
        queryOrderFeeResponse.setPlateNum(queryOrderFeeRequest.getPlateNum());
        queryOrderFeeResponse.setEnterTime(DateTools.unixTimestamp());
        queryOrderFeeResponse.setCarType(queryOrderFeeRequest.getCarType());
        queryOrderFeeResponse.setQueryTime(DateTools.unixTimestamp());
        queryOrderFeeResponse.setParkTime(0L);
        queryOrderFeeResponse.setTotalAmount(String.valueOf(fixedFee));
        queryOrderFeeResponse.setUnpayPrice(String.valueOf(fixedFee));
        queryOrderFeeResponse.setPaidAmount(String.valueOf(0));
        queryOrderFeeResponse.setDiscountAmount(String.valueOf(0));
        queryOrderFeeResponse.setDiscountPrice(String.valueOf(0));
        queryOrderFeeResponse.setStatus(2);
        queryOrderFeeResponse.setFreeTime((long) parkConfig.getIsfreeAfterpay(15));
        return ObjectResponse.success(queryOrderFeeResponse);
    }



    /**
     * Creates an entry order for a car with no entry record. The enter time is the supplied exit
     * time, noneEnterFlag is true, open flag 1, enter way 1 and type 1. The order number is
     * generated here before submission, so it is known without reading the reply. A failed entry
     * is logged and yields null.
     */
    private String replenishOrder(String plateNum, Long parkId, String parkCode, Integer carType, String channelId, String channelName, Long exitTime) {
        CarEnterRequest carEnterRequest = new CarEnterRequest();
        carEnterRequest.setPlateNum(plateNum);
        carEnterRequest.setType(1);
        carEnterRequest.setEnterTime(exitTime);
        carEnterRequest.setCarType(carType);
        carEnterRequest.setInandoutCode(channelId);
        carEnterRequest.setInandoutName(channelName);
        carEnterRequest.setOpenFlag(1);
        carEnterRequest.setTriggerType(2);
        carEnterRequest.setProperty(2);
        carEnterRequest.setParkId(parkId);
        carEnterRequest.setParkCode(parkCode);
        carEnterRequest.setEnterWay(1);
        carEnterRequest.setNoneEnterFlag(true);
        String orderNum = CodeTools.GenerateOrderNum();
        carEnterRequest.setOrderNum(orderNum);
        ObjectResponse<CarEnterResult> objectResponse = carOrderEnterService.enter(carEnterRequest);
        if (!ObjectResponse.isSuccess(objectResponse)) {
            log.warn("补订单失败, {} {}", carEnterRequest, objectResponse);
            return null;
        }
        return orderNum;
    }

    /**
     * Sends the close command a second time. It returns true only when the reply code is "200" and
     * the result is 1; in that case the close is saved as an opening record with the device's
     * image and execute time. Any other outcome, including a null reply, is logged and returns
     * false.
     */
    public boolean sendClose(CloseBrakeRequest closeBrakeRequest, String parkCode, Long parkId, String deviceNo,
                             ObjectResponse<RemoteSwitchResponse> objectResponse) {
        log.info("关闸失败，尝试二次关闸：{}", closeBrakeRequest);
        ObjectResponse<RemoteSwitchResponse> objectResponse2 =
                remoteSwitchService.execute(SwitchTypeEnum.关闸.getType(), parkId, parkCode,
                        deviceNo, closeBrakeRequest.getPlateNum());
        if (objectResponse2 != null && objectResponse2.getCode().equals("200")) {
            RemoteSwitchResponse remoteSwitchResponse2 = objectResponse2.getData();
            // Result 1 is the only value treated as a successful close; any other value falls
            // through to the failure log.
            if (remoteSwitchResponse2.getResult().equals(1)) {
                addOpeningRecord(closeBrakeRequest, remoteSwitchResponse2.getImage(), remoteSwitchResponse2.getExecuteTime());
                return true;
            }
        }
        log.info("第二次关闸失败，返回：{}", objectResponse2);
        return false;
    }
}
