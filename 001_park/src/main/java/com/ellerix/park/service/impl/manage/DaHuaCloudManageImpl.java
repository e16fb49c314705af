/*
 * Drives a parking lane's camera and barrier from the cloud side. It reads entry and exit
 * snapshots cached per park and channel, and fires a soft capture when none is cached. It sends
 * display, open, close and reset commands to the device as JSON messages on Redis pub/sub
 * channels. It then completes entries and exits through the order services inherited from
 * CloudManageCommon. For a release, the order is: resolve the device serial from cache, publish
 * the screen and voice text, publish the open, publish the reset, then write the entry or exit
 * record and drop the cached snapshot.
 */
package com.ellerix.park.service.impl.manage;

import com.alibaba.fastjson2.JSON;
import com.ellerix.basics.domain.entity.device.ParkDevice;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.api.fee.QueryOrderFeeService;
import com.ellerix.cloudcenter.api.park.ParkDeviceService;
import com.ellerix.cloudcenter.domain.enumeration.DataCollectionEnum;
import com.ellerix.cloudcenter.domain.enumeration.EnexTypeEnum;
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
import com.ellerix.cloudcenter.domain.request.p2c.SoftTriggerRequest;
import com.ellerix.cloudcenter.domain.response.EnexCarInfoBaseResponse;
import com.ellerix.cloudcenter.domain.response.EnterCarInfoResponse;
import com.ellerix.cloudcenter.domain.response.PullfeeResponse;
import com.ellerix.cloudcenter.domain.response.QueryOrderFeeResponse;
import com.ellerix.cloudcenter.domain.response.p2c.CarEnterResult;
import com.ellerix.common.constants.PlateTypeEnum;
import com.ellerix.common.domain.AsyncNotifyInterface;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.common.utils.DateTools;
import com.ellerix.device.domain.request.AdvertRequest;
import com.ellerix.device.domain.request.StrobeRequest;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.park.dao.catched.NoplateRecordDao;
import com.ellerix.park.domain.entity.catched.NoplateRecord;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.service.down.CaptureService;
import com.ellerix.park.service.down.dahua.DahuaOpenServiceImpl;
import com.ellerix.park.service.down.dahua.DahuaSnapShotServiceImpl;
import com.ellerix.park.service.flow.p2c.FlowCondition;
import com.ellerix.park.service.handle.showsay.CommonSayHandle;
import com.ellerix.park.service.handle.showsay.CommonShowHandle;
import com.ellerix.park.service.handle.showsay.ShowSayConstants;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * Spring bean. parkService, cacheHandle, orderService, carOrderEnterService and
 * carOrderExitService are used below but not declared here, so they come from the parent class.
 */
@Component
public class DaHuaCloudManageImpl extends CloudManageCommon implements CloudManageService {
    private static final Logger log = LoggerFactory.getLogger(DaHuaCloudManageImpl.class);

    @Autowired
    private CommonShowHandle commonShowHandle;
    @Autowired
    private CommonSayHandle commonSayHandle;
    @Autowired
    private ParkDeviceService parkDeviceService;

    @Autowired
    private DahuaSnapShotServiceImpl snapShotService;
    @Autowired
    private QueryOrderFeeService queryOrderFeeService;

    @Autowired
    private NoplateRecordDao noplateRecordDao;

    @Autowired
    private DahuaOpenServiceImpl dahuaOpenServiceImpl;


    /**
     * Base address for the exit payment QR link built in allowExit.
     */
    @Value("${web.url}")
    private String webUrl;

    /**
     * Used only for convertAndSend publishes. The returned receiver count is never checked, so a
     * successful call here means the message was published, not that a device acted on it.
     */
    @Autowired
    private StringRedisTemplate redisTemplate;


    /**
     * Returns the cached entry or exit snapshot for a channel. When the cache is empty it fires a
     * soft capture instead, and the caller gets only that trigger's code and message, with null
     * data. Fails with 3003 ("no recognition camera added to this channel") when the device lookup
     * for the channel does not succeed.
     */
    @Override
    public ObjectResponse<EnexCarInfoBaseResponse> getCarInfoFromRedis(String parkCode, String channelCode, Integer type, String topic) {
        ObjectResponse<Park> byParkCode = parkService.findByParkCode(parkCode);
        ObjectResponse.notError(byParkCode);
        Park park = byParkCode.getData();
        Long parkId = park.getId();
        ObjectResponse<List<ParkDevice>> deviceByChannel = parkDeviceService.getDeviceByChannel(parkId, channelCode, 1);
        if (!ObjectResponse.isSuccess(deviceByChannel)) {
            return ObjectResponse.failed("3003", "该通道尚未添加识别相机");
        }

        EnexCarInfoBaseResponse object;
        // Any type other than the entry type takes the exit branch.
        if (type.equals(EnexTypeEnum.入场.getType())) {
            // 入场取缓存中的
            CarEnterRequest entrance = cacheHandle.getEntrance(parkCode, channelCode);
            if (entrance == null) {
                ObjectResponse<Void> objectResponse = snapShotService.execute(
                        parkId, parkCode, channelCode, topic, SoftTriggerRequest.GetCarInfo.builder()
                                .biz(SoftTriggerRequest.ExtraInfoEnum.GET_CAR_INFO.val)
                                .type(type)
                                .build());
                // The trigger's code is passed through unchanged, so a successful trigger still
                // yields a response with no car data.
                return ObjectResponse.instance(objectResponse.getCode(), objectResponse.getMsg(), null);
            }
            object = getEntranceCarInfoResponse(entrance);
        } else {
            // 出场取缓存中的
            CarExitRequest exit = cacheHandle.getExit(parkCode, channelCode);
            if (exit == null) {
                ObjectResponse<Void> objectResponse = snapShotService.execute(
                        park.getId(), parkCode, channelCode, topic, SoftTriggerRequest.GetCarInfo.builder()
                                .biz(SoftTriggerRequest.ExtraInfoEnum.GET_CAR_INFO.val)
                                .type(type)
                                .build());
                return ObjectResponse.instance(objectResponse.getCode(), objectResponse.getMsg(), null);
            }
            // The exit branch also needs parkId, because the inherited builder works from the park
            // and not only from the cached exit.
            object = getExitCarInfoResponse(parkId, parkCode, exit);
        }
        // Every snapshot returned here is stamped with the pure-cloud data collection type.
        object.setDataCollection(DataCollectionEnum.纯云.getType());
        return ObjectResponse.success(object);
    }

    /**
     * Unlike getCarInfoFromRedis, a missing cached entrance gives plain 404 and no soft capture is
     * fired.
     */
    @Override
    public ObjectResponse<EnterCarInfoResponse> getCarEnterTraceFromRedis(String parkCode, String aisleCode) {
        CarEnterRequest enterTrace = cacheHandle.getEntrance(parkCode, aisleCode);
        if (Objects.isNull(enterTrace)) {
            return ObjectResponse.failed("404");
        }
        return ObjectResponse.success(getEntranceCarInfoResponse(enterTrace));
    }

    /**
     * Ignores the cache entirely and always fires a soft capture. The response carries only the
     * trigger's code and message.
     */
    @Override
    public ObjectResponse<EnexCarInfoBaseResponse> getCarInfoFromCamera(String parkCode, String aisleCode, Integer type, String topic) {
        log.info("[软触发调用] parkCode[{}], aisleCode[{}]", parkCode, aisleCode);
        ObjectResponse<Park> byParkCode = parkService.findByParkCode(parkCode);
        ObjectResponse.notError(byParkCode);
        Park park = byParkCode.getData();
        Long parkId = park.getId();
        ObjectResponse<Void> objectResponse = snapShotService.execute(
                parkId, parkCode, aisleCode, topic, SoftTriggerRequest.GetCarInfo.builder()
                        .biz(SoftTriggerRequest.ExtraInfoEnum.GET_CAR_INFO.val)
                        .type(type)
                        .build());
        return ObjectResponse.instance(objectResponse.getCode(), objectResponse.getMsg(), null);
    }

    /**
     * Looks up the park id and hands the park and aisle to the snapshot service's async path,
     * returning its string result as is.
     */
    @Override
    public ObjectResponse<String> getCarInfoFromCameraAsync(String parkCode,String version,String sn,String aisleCode,Integer type) {
        log.info("[软触发调用] parkCode[{}], aisleCode[{}]", parkCode, aisleCode);
        ObjectResponse<Park> byParkCode = parkService.findByParkCode(parkCode);
        ObjectResponse.notError(byParkCode);
        Park park = byParkCode.getData();
        Long parkId = park.getId();
        return snapShotService.executeAsync(
                parkId, parkCode, aisleCode);

    }

    /**
     * Publishes an open command for the device bound to the aisle. A ResponseBodyException from
     * the serial lookup becomes a failure with that exception's code and message. An empty serial
     * gives 3003.
     */
    @Override
    public ObjectResponse<Void> requestOpenBrake(OpenBrakeRequest openBrakeRequest) {
        log.info("****************************调用大华开闸的方法，openBrakeRequest=={}", openBrakeRequest);
        String parkCode = openBrakeRequest.getParkCode(); // 缓存中获取设备信息

        String deviceNo = null;

        try {
            deviceNo = cacheHandle.getSerialNumber(parkCode, openBrakeRequest.getAisleCode());

            if (StringUtils.isEmpty(deviceNo)) {
                log.info("设备信息为空,直接返回");
                return ObjectResponse.failed("3003");
            }
        } catch (ResponseBodyException e) {
            log.info(e.getMessage());
            return ObjectResponse.failed(e.getErrCode(), e.getMessage());
        }

        if (StringUtils.isEmpty(deviceNo)) {
            return ObjectResponse.failed("0x00008", "获取设备信息失败");
        }
        // The open message carries only the device serial and the plate number.
        String plateNum = openBrakeRequest.getPlateNum(); // 这里进行开闸，开闸需要设备编号、车牌号

        StrobeRequest request = new StrobeRequest();
        request.setDeviceId(deviceNo);
        request.setPlateNo(plateNum);

        // 将字符串发送到 Redis 消息队列
        redisTemplate.convertAndSend("dahuastrobeopen", JSON.toJSONString(request));

        return ObjectResponse.success();
    }

    /**
     * Mirror of requestOpenBrake, but the command goes to the "dahuastrobeclose" channel.
     */
    @Override
    public ObjectResponse<Void> requestCloseBrake(CloseBrakeRequest closeBrakeRequest) {
        log.info("****************************调用大华关闸的方法，closeBrakeRequest=={}", closeBrakeRequest);
        String parkCode = closeBrakeRequest.getParkCode();


        String deviceNo = null;
        try {
            deviceNo = cacheHandle.getSerialNumber(parkCode, closeBrakeRequest.getAisleCode());
            if (StringUtils.isEmpty(deviceNo)) {
                log.info("设备信息为空,直接返回");
                return ObjectResponse.failed("3003");
            }

        } catch (ResponseBodyException e) {
            log.info(e.getMessage());
            return ObjectResponse.failed(e.getErrCode(), e.getMessage());
        }

        if (StringUtils.isEmpty(deviceNo)) {
            return ObjectResponse.failed("0x00008", "获取设备信息失败");
        }
        String plateNum = closeBrakeRequest.getPlateNum();
        StrobeRequest request = new StrobeRequest();
        request.setDeviceId(deviceNo);
        request.setPlateNo(plateNum);

        // 将字符串发送到 Redis 消息队列
        redisTemplate.convertAndSend("dahuastrobeclose", JSON.toJSONString(request));
        log.info("关闸请求发送成功......");

        return ObjectResponse.success();
    }

    @Override
    public ObjectResponse<Void> fleetMode(String parkCode, Long parkId, String sn, Integer enable) {
        return ObjectResponse.success();
    }

    /**
     * Overrides the unpaid amount in the cached channel fee and shifts the total by the same
     * difference. Example: total 50, unpaid 30, upFee 20 gives subtract 10, so total becomes 40
     * and unpaid becomes 20. Returns 404 when no fee is cached for the aisle.
     */
    @Override
    public ObjectResponse<Void> modifyCacheFee(ModifyFeeRequest modifyFeeRequest) {
        QueryOrderFeeResponse channelFee = cacheHandle.getChannelFee(modifyFeeRequest.getParkCode(), modifyFeeRequest.getAisleCode());
        if (channelFee != null) {
            String totalAmount = channelFee.getTotalAmount();
            String unPayPrice = channelFee.getUnpayPrice();
            // The amounts are held as strings and parsed with BigDecimal, so a null or non-numeric
            // value throws here instead of returning a failure.
            BigDecimal subtract = new BigDecimal(unPayPrice).subtract(new BigDecimal(modifyFeeRequest.getUpFee()));
            channelFee.setTotalAmount(new BigDecimal(totalAmount).subtract(subtract).toString());
            channelFee.setUnpayPrice(modifyFeeRequest.getUpFee());
            // sumPrice is cleared so that no stale sum survives next to the rewritten amounts.
            channelFee.setSumPrice(null);
            cacheHandle.setChannelFee(modifyFeeRequest.getParkCode(), modifyFeeRequest.getAisleCode(), channelFee);

        } else {
            return ObjectResponse.failed("404");

        }

        return ObjectResponse.success();
    }

    /**
     * Admits a plateless car through the inherited two-argument allowEnter, which takes the open
     * service and is not the one-argument method below. A NoplateRecord marked as entered is
     * inserted only when that call succeeds.
     */
    @Override
    public ObjectResponse<Void> applyNoPlateEnter(ApplyNoPlateEnterRequest applyNoPlateEnterRequest) {
        String parkCode = applyNoPlateEnterRequest.getParkCode();
        String plateNum = applyNoPlateEnterRequest.getPlateNum();
        String channelCode = applyNoPlateEnterRequest.getChannelCode();
        String unionId = applyNoPlateEnterRequest.getUnionId();
        // Stays 1 when the channel lookup fails; otherwise it takes the channel's own master flag.
        Integer isMaster = 1;
        ObjectResponse<ParkInoutdevice> channelInfo = parkService.getInOutDeviceByCode(applyNoPlateEnterRequest.getParkId(), channelCode);
        if(ObjectResponse.isSuccess(channelInfo)){
            ParkInoutdevice parkInoutdevice = channelInfo.getData();
            isMaster = parkInoutdevice.getIsMaster();
        }
        DataEnterRequest enterRequest = new DataEnterRequest();
        // Copies the request's matching properties first; the setters after it then override
        // aisle, type, time, topic and entry way.
        BeanUtils.copyProperties(applyNoPlateEnterRequest, enterRequest);
        enterRequest.setAisleCode(channelCode);
        enterRequest.setType(PlateTypeEnum.临时车.getType());
        enterRequest.setEnterTime(DateTools.unixTimestamp());
        enterRequest.setTopic(AsyncNotifyInterface.getTopic());
        // Entry way 3 is set here, while enter() falls back to 4 when no way is given.
        enterRequest.setEnterWay(3);
        ObjectResponse<Void> objectResponse = allowEnter(dahuaOpenServiceImpl, enterRequest);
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

    /**
     * Always answers 400 ("not supported yet") for this lookup.
     */
    @Override
    public ObjectResponse<Object> getCarExitInfoFromCacheByOrderNum(String parkCode, String orderNum) {
        return ObjectResponse.failed("400", "暂不支持");
    }

    /**
     * Releases a car at an entry lane. The screen and voice text are published before the open
     * command, and the reset is published only after open() reports true. The entry is recorded
     * last, through enter().
     */
    @Override
    public ObjectResponse<Void> allowEnter(DataEnterRequest enterRequest) {//入场放行
        String parkCode = enterRequest.getParkCode();
        Long parkId = getParkId(parkCode);
        String plateNum = enterRequest.getPlateNum();
        String serialNumber;
        try {
            serialNumber = cacheHandle.getSerialNumber(parkCode, enterRequest.getAisleCode());
        } catch (ResponseBodyException e) {
            // A failed serial lookup maps to 3003. An empty serial is not rejected here; open()
            // later returns false for it, which gives 0x00008.
            return ObjectResponse.failed("3003");
        }
        String aisleCode = enterRequest.getAisleCode();

        ObjectResponse<ParkInoutdevice> channelResp = parkService.getInOutDeviceByCode(parkId, aisleCode);
        ParkInoutdevice channel = channelResp.getData();
        Integer ledLcdSource = channel.getLedLcdSource();

        // The result code is fixed, so the entry text is always built for the case where a plated
        // car is let in as a temporary car, whatever the request holds.
        FlowCondition.ResultCode resultCode = FlowCondition.ResultCode.有牌车允许临时车进入;
        Map<String, Object> paraMap = new HashMap<>();
        paraMap.put("regionId", channel.getRegionId());
        // The same map, with region, direction flag 1 and channel code, goes to both the show and
        // the say builders.
        paraMap.put("enexType", 1);
        paraMap.put("channelCode", channel.getInandoutCode());

        // ledLcdSource comes from the channel's own setting here; allowExit passes a fixed 2
        // instead.
        String show = commonShowHandle.enter(parkId, channel.getId(), plateNum, enterRequest.getType(), resultCode, paraMap, ledLcdSource);
        String say = commonSayHandle.enter(parkId, channel.getId(), plateNum, enterRequest.getType(), resultCode, paraMap, ledLcdSource);

        AdvertRequest request = new AdvertRequest();
        request.setDeviceId(serialNumber);
        request.setShowContent(show);
        request.setBroadcastContent(say);

        // 将字符串发送到 Redis 消息队列
        redisTemplate.convertAndSend("dahuastrobeshow", JSON.toJSONString(request));

        // open() returns false only for an empty serial, so in practice this branch depends on
        // whether a serial was found.
        boolean open = open(serialNumber, plateNum);

        if(open){
            StrobeRequest resetRequest = new StrobeRequest();
            resetRequest.setDeviceId(serialNumber);
            resetRequest.setParkId(parkId);
            // 通知开闸完成，触发重置任务
            redisTemplate.convertAndSend("dahuastrobereset", JSON.toJSONString(resetRequest));
            return enter(enterRequest, parkCode, enterRequest.getAisleCode(), parkId, plateNum, enterRequest.getTopic());
        }
        return ObjectResponse.failed("0x00008","开闸失败");
    }

    /**
     * Records an entry. Offline requests go straight to noConEnter. With no cached entrance, an
     * ALLOW_ENTER soft capture carrying the request is fired; code 12002 is returned as is, and
     * any other code falls back to noConEnter.
     */
    @Override
    protected ObjectResponse<Void> enter(DataEnterRequest enterRequest, String parkCode, String channelId, Long parkId, String plateNum, String topic) {
        if (enterRequest.isOffLine()) {
            return noConEnter(enterRequest, parkId, plateNum);
        }

        CarEnterRequest entrance = cacheHandle.getEntrance(parkCode, channelId);
        if (entrance == null) {
            ObjectResponse<Void> objectResponse = snapShotService.execute(parkId, enterRequest.getParkCode(), enterRequest.getAisleCode(), topic,
                    SoftTriggerRequest.AllowEnter.builder().biz(SoftTriggerRequest.ExtraInfoEnum.ALLOW_ENTER.val).plateNum(plateNum).type(1).remark(enterRequest.getRemark()).requestVO(enterRequest).build());
            if (objectResponse.getCode().equals("12002")){
                return objectResponse;
            }
            return noConEnter(enterRequest, parkId, plateNum);
        }
        // The cached camera snapshot is overwritten with the caller's plate, type, visitor data
        // and operator fields, so the request takes precedence over what the camera captured.
        entrance.setPlateNum(plateNum);
        entrance.setType(enterRequest.getType());
        entrance.setCarType(enterRequest.getCarType());
        entrance.setVisitorQrRegistration(enterRequest.isVisitorQrRegistration());
        entrance.setVisitorVisitNum(enterRequest.getVisitorVisitNum());
        entrance.setVisitorPhone(enterRequest.getVisitorPhone());
        entrance.setCarDesc(enterRequest.getSpecialCar());
        entrance.setDebug(enterRequest.isDebug());
        // Missing entry time defaults to the current unix timestamp; missing entry way defaults to
        // 4.
        entrance.setEnterTime(enterRequest.getEnterTime() == null ? DateTools.unixTimestamp() : enterRequest.getEnterTime());
        entrance.setOperaUser(enterRequest.getOperaUser());
        entrance.setRemark(enterRequest.getRemark());
        entrance.setEnterWay(enterRequest.getEnterWay() != null ? enterRequest.getEnterWay() : 4);
        entrance.setEnterTerminal(enterRequest.getEnterTerminal());
        ObjectResponse<CarEnterResult> objectResponse = carOrderEnterService.enter(entrance);
        if (ObjectResponse.isSuccess(objectResponse)) {
            // The cached entrance is removed only after the order service accepts the entry, so a
            // failed entry keeps it available for a retry.
            cacheHandle.removeEntrance(parkCode, channelId);
            return ObjectResponse.success();
        }
        log.info("[平台入场] 入场失败, 返回:{}", objectResponse);
        return ObjectResponse.failed(objectResponse.getCode(), objectResponse.getMsg());
    }

    /**
     * Publishes an open command and returns true once it is sent. The device's actual result is
     * not awaited. Returns false only when the serial is empty.
     */
    public boolean open(String serialNumber, String plateNum) {
        // 检查设备序列号是否有效
        if (StringUtils.isEmpty(serialNumber)) {
            log.error("开闸失败：设备序列号为空");
            return false;
        }

        StrobeRequest request = new StrobeRequest();
        request.setDeviceId(serialNumber);
        request.setPlateNo(plateNum);
        log.info("准备调用开闸服务 - 设备序列号: {}, 车牌号: {}", serialNumber, plateNum);

        // 将字符串发送到 Redis 消息队列
        redisTemplate.convertAndSend("dahuastrobeopen", JSON.toJSONString(request));

        return true;
    }

    /**
     * Releases a car at an exit lane in the same order as allowEnter: screen text, open, reset,
     * then the exit record. Offline requests skip the device commands and go straight to exit().
     */
    @Override
    public ObjectResponse<Void> allowExit(DataExitRequest exitRequest) {
        log.info("进入DaHuaCloudManageImpl.allowExit方法，parkCode={}, plateNum={}",exitRequest.getParkCode(),exitRequest.getPlateNum());
        String parkCode = exitRequest.getParkCode();
        ObjectResponse<Park> byParkCode = parkService.findByParkCode(parkCode);
        // Only a null response is rejected here, so a non-null failed response reaches getData
        // below.
        if(Objects.isNull(byParkCode)){
            return ObjectResponse.failed("3003");
        }
        Park park = byParkCode.getData();
        log.info("parkDara=={}",park);
        Long parkId = park.getId();


        String aisleCode = exitRequest.getAisleCode();
        String plateNum = exitRequest.getPlateNum();
        log.info("执行到exitRequest=={}", exitRequest);
        if (exitRequest.isOffLine()) {
            // 离线出场车
            return exit(snapShotService, exitRequest, parkCode, aisleCode, parkId, plateNum, exitRequest.getTopic());
        }

        // Unlike requestOpenBrake, there is no catch here, so a lookup exception leaves the
        // method.
        String serialNumber = cacheHandle.getSerialNumber(parkCode, aisleCode); // 缓存中获取设备信息
        if (StringUtils.isEmpty(serialNumber)) {
            log.info("设备信息为空,直接返回");
            return ObjectResponse.failed("3003");
        }

        log.info("查询到的序列号=={}", serialNumber);

        Map<String, Object> paraMap = new HashMap<>();
        // Stay length in seconds, from two Dates that must both be non-null. Example: enter
        // 10:00:00 and exit 10:30:00 gives 1800000 ms / 1000 = 1800.
        paraMap.put("parkTime", (exitRequest.getExitTime().getTime() - exitRequest.getEnterTime().getTime()) / 1000L); // 秒为单位
        paraMap.put("orderNum", exitRequest.getOrderNum());

        ObjectResponse<ParkInoutdevice> channelResp = parkService.getInOutDeviceByCode(parkId, aisleCode);
        ParkInoutdevice channel = channelResp.getData();
        log.info("获取channel=={}", channel);

        // The result code is fixed to the post-payment display and broadcast case. The show and
        // say builders get display source 2 instead of the channel's setting.
        FlowCondition.ResultCode resultCode = FlowCondition.ResultCode.缴费后屏显播报;

        log.info("执行到resultCode");
        log.info("执行到resultCode2");

        String show = commonShowHandle.exit(parkId, channel.getId(), plateNum, exitRequest.getType(), resultCode, paraMap, 2);
        String say = commonSayHandle.exit(parkId, channel.getId(), plateNum, exitRequest.getType(), resultCode, paraMap, 2);
        log.info("show========{}, say========{}", show, say);
        String qrCodeUr = null;
        // For a result code in QR_RESULT_LIST the link looks like webUrl +
        // "/h5/pay/exit?parkCode=P1&channelId=A1".
        if (ShowSayConstants.QR_RESULT_LIST.contains(resultCode)) {
            qrCodeUr = webUrl + "/h5/pay/exit?parkCode=" + parkCode + "&" + "channelId=" + aisleCode;
            log.info("qrCodeUr={}", qrCodeUr);
        }

        AdvertRequest request = new AdvertRequest();
        request.setDeviceId(serialNumber);
        request.setShowContent(show);
        request.setBroadcastContent(say);

        // 将字符串发送到 Redis 消息队列
        redisTemplate.convertAndSend("dahuastrobeshow", JSON.toJSONString(request));

        boolean open = open(serialNumber, plateNum);
        if (open) {
            log.info("开闸成功");

            // A failed reset publish is only logged, so the exit record is still written after the
            // barrier was told to open.
            try {
                StrobeRequest resetRequest = new StrobeRequest();
                resetRequest.setDeviceId(serialNumber);
                resetRequest.setParkId(parkId);
                // 通知开闸完成，触发重置任务
                redisTemplate.convertAndSend("dahuastrobereset", JSON.toJSONString(resetRequest));
            } catch (Exception e) {
                log.error("开闸成功后重置屏幕时发生异常 - 设备序列号: {}, 停车场ID: {}, 异常: {}",
                        serialNumber, parkId, e.getMessage(), e);
            }
            return exit(snapShotService, exitRequest, parkCode, aisleCode, parkId, plateNum, exitRequest.getTopic());
        }
        log.info("开闸失败......");
        return ObjectResponse.failed("0x00008", "开闸失败");
    }


    /**
     * Builds a fee query from the pull request with the PULL_FEE marker and withNotPay set to
     * true, then delegates to the inherited p2cPullFee for the same park and aisle.
     */
    @Override
    public ObjectResponse<PullfeeResponse> pullFee(PullfeeRequest pullfeeRequest) {
        // 拉费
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

    /**
     * Recomputes and stores the channel fee first, so the voice report reads fresh amounts. If
     * that step fails, its code and message are returned and nothing is announced.
     */
    @Override
    public ObjectResponse<Void> callVoiceReport(VoiceReportRequest voiceReportRequest) {
        // 先缓存计算
        ObjectResponse<QueryOrderFeeResponse> objectResponse = queryOrderFeeService.updateAndGetChannelFee(voiceReportRequest.getParkCode(), voiceReportRequest.getAisleCode(), voiceReportRequest.getPlateNum(), voiceReportRequest.getOrderNums());
        if (!ObjectResponse.isSuccess(objectResponse)) {
            return ObjectResponse.failed(objectResponse.getCode(), objectResponse.getMsg());
        }
        // Delegates to the inherited two-argument overload, with the snapshot service doing the
        // device call.
        return callVoiceReport(snapShotService, voiceReportRequest);
    }

    /**
     * Records an exit. It mirrors enter(): offline goes to noConExit, and with no cached exit an
     * ALLOW_EXIT capture of type 2 is fired, where 12002 is returned as is and any other code
     * falls back to noConExit.
     */
    @Override
    protected ObjectResponse<Void> exit(CaptureService captureService, DataExitRequest exitRequest, String parkCode, String aisleCode, Long parkId, String plateNum, String topic) {
        if (exitRequest.isOffLine()) {
            log.debug("isOffLine:{}", exitRequest.isOffLine());
            return noConExit(exitRequest, parkId, plateNum);
        }
        CarExitRequest exit = cacheHandle.getExit(parkCode, aisleCode);
        if (exit == null) {
            ObjectResponse<Void> objectResponse = captureService.execute(parkId, parkCode, aisleCode, topic,
                    SoftTriggerRequest.AllowExit.builder().biz(SoftTriggerRequest.ExtraInfoEnum.ALLOW_EXIT.val).type(2).requestVO(exitRequest).build());
            if (objectResponse.getCode().equals("12002")){
                return objectResponse;
            }
            return noConExit(exitRequest, parkId, plateNum);
        }
        String cacheOrderNum = exit.getOrderNum();
        // A different cached order number is only logged. The request's order number is still
        // used, unless it is null, in which case the cached one is kept.
        if (cacheOrderNum != null && !cacheOrderNum.equals(exitRequest.getOrderNum())) {
            log.warn("[平台离场] 订单与缓存中的异常订单不匹配，缓存数据为:{},请求参数为:{}", exit, exitRequest);
        }
        if (exitRequest.getExitTime() == null) {
            exitRequest.setExitTime(new Date());
        }

        String orderNum = exitRequest.getOrderNum();
        ObjectResponse<OrderInfo> orderInfoObjectResponse = orderService.findByOrderNum(orderNum);
        if (ObjectResponse.isSuccess(orderInfoObjectResponse)) {
            OrderInfo orderInfo = orderInfoObjectResponse.getData();
            // 用当前时间和入场时间进行对比（两个时间都是秒级时间戳）
            Long enterTime = orderInfo.getEnterTime();
            // Both values are in seconds. Example: an order entered at 1000 with a requested exit
            // at 900 gets its exit time reset to now, so the exit never precedes the entry.
            if (enterTime > exitRequest.getExitTime().getTime() / 1000) {
                exitRequest.setExitTime(new Date());
            }
        }

        exit.setType(exitRequest.getType());
        exit.setInandoutCode(aisleCode);
        // The channel name is looked up only when the cache lacks it. A failed lookup stops the
        // exit with "channel code does not exist".
        if (exit.getInandoutName() == null && aisleCode != null) {
            ObjectResponse<ParkInoutdevice> objectResponse = parkService.getInOutDeviceByCode(parkId, aisleCode);
            ObjectResponse.notError(objectResponse, "通道编号不存在");
            exit.setInandoutName(objectResponse.getData().getInandoutName());
        }
        exit.setCarType(exitRequest.getCarType() != null ? exitRequest.getCarType() : exit.getCarType());
        exit.setOrderNum(orderNum == null ? cacheOrderNum : orderNum);
        exit.setPlateNum(exitRequest.getPlateNum());
        // An exit time already in the cache wins. Otherwise the request's Date is converted to
        // seconds.
        exit.setExitTime(exit.getExitTime() != null ? exit.getExitTime() : exitRequest.getExitTime().getTime() / 1000);
        // Operator, exit way and terminal overwrite the cached values only when the request
        // supplies them.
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
        if (ObjectResponse.isSuccess(objectResponse)) {
            // The cached exit and the channel fee are cleared only after the exit service
            // succeeds, so the next car on the lane starts without a stale snapshot or fee.
            cacheHandle.removeExit(parkCode, aisleCode);
            cacheHandle.removeChannelFee(parkCode, aisleCode);
            return ObjectResponse.success();
        }
        return ObjectResponse.failed(objectResponse.getCode(), objectResponse.getMsg());
    }

}
