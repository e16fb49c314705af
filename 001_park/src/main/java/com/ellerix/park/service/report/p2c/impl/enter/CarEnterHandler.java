/*
 * Decides how a camera-reported vehicle entry is answered: whether the barrier opens, what text is
 * shown and spoken, and whether an entry order is created. execute runs a fixed sequence of early
 * exits before anything else: timestamp correction, 软触发 handling, sham-plate rejection, offline
 * entries, already-released entries and an optional repeat-entry block. Only then does it hand the
 * request to CarEnterFlowProcessImpl and map the returned result code through a switch. The
 * request object is changed along the way (type, remark, times, order flags) and then passed to
 * normalEnter, the channel entrance cache and downOtherDeviceHint, so later steps see what earlier
 * steps set. Robot and terminal hints and websocket pushes run on the shared asyncExecutor.
 */
package com.ellerix.park.service.report.p2c.impl.enter;

import com.google.common.collect.Maps;
import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.api.constants.MqConstants;
import com.ellerix.cloudcenter.domain.constants.DataCommonConstants;
import com.ellerix.cloudcenter.domain.constants.DingZhiFuncConstants;
import com.ellerix.cloudcenter.domain.enumeration.P2cVersionEnum;
import com.ellerix.cloudcenter.domain.enumeration.TriggerTypeEnum;
import com.ellerix.cloudcenter.domain.request.CarEnterRequest;
import com.ellerix.cloudcenter.domain.response.PlateTypeDto;
import com.ellerix.cloudcenter.domain.response.QueryNotPayResponse;
import com.ellerix.cloudcenter.domain.response.QueryOrderFeeResponse;
import com.ellerix.cloudcenter.domain.response.p2c.CarEnexResponse;
import com.ellerix.common.constants.PlateTypeEnum;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.thread.ThreadUtils;
import com.ellerix.common.utils.AssertTools;
import com.ellerix.common.utils.DateTools;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.common.utils.StringUtils;
import com.ellerix.mq.sender.RabbitSender;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.service.down.p2c.impl.OfflineRecordServiceImpl;
import com.ellerix.park.service.flow.p2c.FlowCondition;
import com.ellerix.park.service.flow.p2c.impl.CarEnterFlowProcessImpl;
import com.ellerix.park.service.report.ReportParamHolder;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.stereotype.Component;

@RefreshScope
@Component
public class CarEnterHandler extends CarEnterBaseHandler {

    private static final Logger log = LoggerFactory.getLogger(CarEnterHandler.class);

    /**
     * Decides the result code for entries that no earlier branch of execute has settled.
     */
    @Autowired
    private CarEnterFlowProcessImpl carEnterFlowProcess;
    /**
     * Shared pool for work that must not delay the camera's response: hints for released cars on
     * channels with a robot or terminal, and websocket pushes for refused cars.
     */
    @Autowired
    private ThreadPoolExecutor asyncExecutor;
    /**
     * Notified once for each offline entry at an isInterior park whose caller wins the Redis lock.
     */
    @Autowired
    private OfflineRecordServiceImpl offlineRecordService;
    /**
     * Publishes the delayed offline-records message keyed by parkCode_plate.
     */
    @Autowired
    private RabbitSender rabbitSender;

    /**
     * Redis lock key prefix. The full key is prefix + parkCode + "_" + plate, so concurrent
     * offline reports for one plate at one park compete for the same lock.
     */
    private static final String OFFLINE_RECORDS_PREFIX = "offline:record:";
    /**
     * Tolerance for camera clocks that run ahead. A reported enter time may exceed now by up to
     * this amount before it is replaced.
     */
    private static final Long OFFSET = 10L;
    /**
     * Lower bound for a plausible enter time. Anything earlier is replaced by now.
     */
    private static final Long SYS_START_TIME = 1546272000L;

    /**
     * Off by default. When on, cars that already have an open order at the listed parks are held
     * before the flow analysis runs.
     */
    @Value("${custom.repeatEx.enable:false}")
    private boolean customRepeatExEnable;
    /**
     * Checked as customRepeatExParkCodes.contains(parkCode), a substring test on this single
     * string. For example, "P001,P002" contains "P001".
     */
    @Value("${custom.repeatEx.parkCodes:P}")
    private String customRepeatExParkCodes;
    /**
     * Copied into the response's showDeviceType when the repeat-entry block holds a car.
     */
    @Value("${custom.repeatEx.showDevice:1}")
    private Integer customRepeatExShowDevice;

    /**
     * Runs the checks in a fixed order and returns at the first one that decides the entry, so
     * reordering them changes which rule wins. For example, a sham plate is rejected before the
     * offline branch can release it. The version argument is compared with P2cVersionEnum.版本3 to
     * choose configured or fixed show/say text.
     */
    public CarEnexResponse execute(CarEnterRequest enterRequest, String deviceNo, String version) {
        // Filled in by whichever branch decides. Fields a branch does not set keep their defaults.
        CarEnexResponse carEnexResponse = new CarEnexResponse();

        Long parkId = enterRequest.getParkId();
        String parkCode = enterRequest.getParkCode();
        Integer triggerType = enterRequest.getTriggerType();
        String channelCode = enterRequest.getInandoutCode();

        //纠正时间
        Long enterTime = enterRequest.getEnterTime();
        // With OFFSET 10 and now 1000, a reported 1008 is kept and a reported 1011 is replaced by
        // 1000.
        long now = DateTools.unixTimestamp();
        if (now + OFFSET < enterTime) {
            log.warn("alarmType[{}],keyword1[{}],keyword2[SN:{}, 上报入场时间:{}]", "端云相机时间偏大", parkCode, deviceNo, enterTime);
            enterRequest.setEnterTime(now);
        }
        // Compared with the time as reported, not the corrected one. Both corrections write now,
        // so if both fire the result is the same.
        if (SYS_START_TIME > enterTime) {
            log.warn("alarmType[{}],keyword1[{}],keyword2[SN:{}, 上报入场时间:{}]", "端云相机时间偏小", parkCode, deviceNo, enterTime);
            enterRequest.setEnterTime(now);
        }

        // Built once and shared by every branch. Its getters supply the park config, park info and
        // channel used below.
        ReportParamHolder paramHolder = new ReportParamHolder(enterRequest.getParkId(), enterRequest.getParkCode(), enterRequest.getInandoutCode(),
                deviceNo, version, enterRequest.getPlateNum(), 1, null);

        //软触发处理
        if (triggerType.equals(TriggerTypeEnum.软触发.getVal())) {
            // A soft trigger first records the entry through dealSoftTrigger. Its order number
            // goes into the response whatever happens next.
            String orderNum = dealSoftTrigger(enterRequest);
            //放行时,清除缓存数据
            if (enterRequest.getProperty() == 2 || enterRequest.getOpenFlag().equals(FlowCondition.YES)) {
                // Dropped when the car is released or the report is offline. This is the held
                // entry that the refusal path at the end of execute caches for this channel.
                cacheHandle.removeEntrance(parkCode, channelCode);
            }
            carEnexResponse.setOrderNum(orderNum);
            // A soft trigger that is not open ends here, with only the order number set. An open
            // one continues to the checks below and normally reaches the release branch.
            if (enterRequest.getOpenFlag().equals(FlowCondition.NO)) {
                return carEnexResponse;
            }
        }

        //判断系统配置是否拦截假牌车
        if (Integer.valueOf(0).equals(enterRequest.getShamFlag())) {
            // Only reached for shamFlag 0. Rejection also needs the park's enableShamPlate to be
            // 1; otherwise the request continues.
            ParkConfig parkConfig = paramHolder.getParkConfig();
            Integer enableShamPlate = parkConfig.getEnableShamPlate();
            if (Integer.valueOf(1).equals(enableShamPlate)) {
                // Rejection returns before any order is saved or any entrance is cached.
                // dealShamePlate gets the request after the response text is set.
                carEnexResponse.setOpenFlag(FlowCondition.NO);
                setCustomShowSay(enterRequest, paramHolder, carEnexResponse, null, FlowCondition.ResultCode.虚假车牌);
                dealShamePlate(enterRequest, paramHolder);
                return carEnexResponse;
            }
        }
        //离线状态 放行车辆
        if (enterRequest.getProperty() == 2) {
            // Offline reports in this branch are answered with open flag 0 and no show or say
            // text.
            carEnexResponse.setOpenFlag(0);
            carEnexResponse.setShow(null);
            carEnexResponse.setSay(null);
            Park parkInfo = paramHolder.getParkInfo();
            if (Integer.valueOf(1).equals(parkInfo.getIsInterior())) {
                //云内车场，离线入场记录异步通知
                cacheHandle.cacheEnterRecords(parkCode, enterRequest.getPlateNum(), enterRequest);
                // Every offline report is cached first, but only the caller that wins this lock
                // sends the record and schedules the delayed message. Overlapping reports for the
                // same plate therefore lead to a single send while the lock is held.
                boolean lockResult = redisUtils.tryLock(OFFLINE_RECORDS_PREFIX + parkCode + "_" + enterRequest.getPlateNum(), parkCode, 4000L);
                if (lockResult) {
                    offlineRecordService.send(parkId, parkCode, enterRequest.getPlateNum());
                    // Delayed-exchange message whose body is parkCode + "_" + plate, with 20000 as
                    // the last argument.
                    rabbitSender.sendMessage(MqConstants.Exchange.OFFLINE_RECORDS_DELAYED_EXCHANGE, "offline.records.routing"
                            , parkCode + "_" + enterRequest.getPlateNum(), 20000L);
                }
            } else {
                // Parks whose isInterior is not 1 create the entry order at once instead of
                // caching the record.
                String orderNum = normalEnter(enterRequest, paramHolder, parkCode, channelCode);
                carEnexResponse.setOrderNum(orderNum);
            }
            return carEnexResponse;
        }

        //放行车辆处理
        if (FlowCondition.YES.equals(enterRequest.getOpenFlag())) {
            // Serial numbers of a robot or other terminal bound to this channel. If neither is
            // present, no hint task is started.
            String robotSn = cacheHandle.getChannelRobot(parkCode, channelCode);
            String itcSn = itcCacheHandle.getSerialNumber(parkCode, channelCode);
            if (robotSn != null || itcSn != null) {
                // The hint runs on the pool so the plate-type lookup does not hold up the
                // response. The barrier decision does not wait for it.
                asyncExecutor.execute(ThreadUtils.wrapTrace(() -> {
                    ParkInoutdevice channel = paramHolder.getParkChannel();
                    // The plate type is looked up by park, plate and the channel's region. Its
                    // enum chooses the result code used for the hint text.
                    ObjectResponse<PlateTypeDto> plateTypeDtoObjectResponse = orderService.getPlateType(parkId, enterRequest.getPlateNum(), channel.getRegionId());
                    PlateTypeDto plateTypeDto = plateTypeDtoObjectResponse.getData();
                    enterRequest.setType(plateTypeDto.getPlateTypeEnum().getType());
                    Map<String, Object> para = Maps.newHashMap();
                    FlowCondition.ResultCode resultCode;
                    // VIP and monthly plates map to their own result codes, and every other type
                    // uses 有牌车允许临时车进入. Only the VIP case adds carDesc for the text templates.
                    switch (plateTypeDto.getPlateTypeEnum()) {
                        case VIP车辆:
                            String carDesc = plateTypeDto.getCarDesc();
                            if (carDesc != null) {
                                para.put("carDesc", carDesc);
                            }
                            resultCode = FlowCondition.ResultCode.VIP车辆;
                            break;
                        case 月卡车:
                            resultCode = FlowCondition.ResultCode.月卡车;
                            break;
                        default:
                            resultCode = FlowCondition.ResultCode.有牌车允许临时车进入;
                            break;
                    }
                    // regionId, enexType 1 and channelCode are the variables passed to the
                    // show/say templates and to downOtherDeviceHint.
                    para.put("regionId", channel.getRegionId());

                    //构造变量
                    para.put("enexType", 1);
                    para.put("channelCode", channel.getInandoutCode());

                    String show = null;
                    String say = null;
                    // Show and say text is built only when a robot is bound. A channel with only
                    // the other terminal passes nulls to downOtherDeviceHint.
                    if (robotSn != null) {
                        //远程或者本地语音
                        show = commonShowHandle.enter(parkId, channel.getId(), enterRequest.getPlateNum(),
                                plateTypeDto.getPlateTypeEnum().getType(), resultCode, para);
                        say = commonSayHandle.enter(parkId, channel.getId(), enterRequest.getPlateNum(),
                                plateTypeDto.getPlateTypeEnum().getType(), resultCode, para);
                    }
                    downOtherDeviceHint(enterRequest, show, say, para, resultCode);
                }));
            }

            // The order is saved on the calling thread, separately from the hint task.
            String orderNum = normalEnter(enterRequest, paramHolder, parkCode, channelCode);
            carEnexResponse.setOrderNum(orderNum);
            spaceDown(enterRequest, carEnexResponse, paramHolder);
            return carEnexResponse;
        }

        //自定义重复入场控制
        if (customRepeatExEnable && customRepeatExParkCodes.contains(parkCode)) {
            // Looks up an order by park and plate. A successful response with serviceStatus 1
            // counts the car as already inside, and it is held with fixed text.
            OrderInfo orderInfo = new OrderInfo();
            orderInfo.setParkId(parkId);
            orderInfo.setPlateNum(enterRequest.getPlateNum());
            ObjectResponse<OrderInfo> infoObjectResponse = orderService.findByOrderInfo(orderInfo);
            if (ObjectResponse.isSuccess(infoObjectResponse) && infoObjectResponse.getData().getServiceStatus() == 1) {
                log.info("[定制功能-重复入场] {}", enterRequest);
                carEnexResponse.setOpenFlag(FlowCondition.NO);
                carEnexResponse.setShow(enterRequest.getPlateNum() + "/此车已入场/请勿重复入场/请等待人工确认");
                carEnexResponse.setSay("此车已入场 请勿重复入场");
                carEnexResponse.setShowDeviceType(customRepeatExShowDevice);
                return carEnexResponse;
            }
        }

        //业务流程场景分析
        FlowCondition.FlowRet flowRet = carEnterFlowProcess.flowHandle(enterRequest, paramHolder);
        // The flow result carries a result code plus optional para variables, which the code below
        // reuses for texts and decisions.
        FlowCondition.ResultCode resultCode = flowRet.getResultCode();
        log.info("FlowCondition.ResultCode enter > {} {}", resultCode, enterRequest.getPlateNum());
        if (resultCode == FlowCondition.ResultCode.有牌车不允许临时车进入) {
            // A Redis key registration:<parkCode>:<plate> turns a temporary-car refusal into
            // admission. Its stored string becomes the request's remark.
            if (redisUtils.exists("registration:" + parkCode + ":" + enterRequest.getPlateNum())) {
                enterRequest.setRemark(redisUtils.get("registration:" + parkCode + ":" + enterRequest.getPlateNum(), String.class));
                resultCode = FlowCondition.ResultCode.有牌车允许临时车进入;
            }
        }

        // Defaults to an empty map so the cases below can read and put keys without a null check.
        Map<String, Object> param = flowRet.getPara() == null ? new HashMap<>() : flowRet.getPara();
        //处理业务流程结果
        switch (resultCode) {
            // The first four cases each open with the same hold: if the park is in
            // DingZhiFuncConstants.DZ002_PARKS and the plate contains 鄂, the open flag is NO and
            // the case breaks.
            case 储值卡车允许进入:
                if (DingZhiFuncConstants.DZ002_PARKS.contains(parkCode) && enterRequest.getPlateNum().contains("鄂")) {
                    carEnexResponse.setOpenFlag(FlowCondition.NO);
                    carEnexResponse.setShow(enterRequest.getPlateNum() + "/请等待人工确认");
                    carEnexResponse.setSay(enterRequest.getPlateNum() + "、请等待人工确认");
                    break;
                }
                enterRequest.setType(PlateTypeEnum.储值卡车.getType());
                carEnexResponse.setOpenFlag(FlowCondition.YES);
                // Version rule used throughout the switch: a version whose index is at or above
                // 版本3 gets configured text from setCustomShowSay, and older versions get the fixed
                // strings.
                if (P2cVersionEnum.getIndex(version) >= P2cVersionEnum.版本3.getIndex()) {
                    setCustomShowSay(enterRequest, paramHolder, carEnexResponse, param, resultCode);
                } else {
                    carEnexResponse.setShow(enterRequest.getPlateNum() + "/欢迎光临");
                    carEnexResponse.setSay("欢迎光临");
                }
                break;
            case 有牌车允许临时车进入:
                if (DingZhiFuncConstants.DZ002_PARKS.contains(parkCode) && enterRequest.getPlateNum().contains("鄂")) {
                    carEnexResponse.setOpenFlag(FlowCondition.NO);
                    carEnexResponse.setShow(enterRequest.getPlateNum() + "/请等待人工确认");
                    carEnexResponse.setSay(enterRequest.getPlateNum() + "、请等待人工确认");
                    break;
                }
                // A type already set to 特殊车辆 is kept. Any other type becomes 临时车.
                if (!PlateTypeEnum.特殊车辆.getType().equals(enterRequest.getType())) {
                    enterRequest.setType(PlateTypeEnum.临时车.getType());
                }
                carEnexResponse.setOpenFlag(FlowCondition.YES);
                if (P2cVersionEnum.getIndex(version) >= P2cVersionEnum.版本3.getIndex()) {
                    setCustomShowSay(enterRequest, paramHolder, carEnexResponse, param, resultCode);
                } else {
                    carEnexResponse.setShow(enterRequest.getPlateNum() + "/欢迎光临");
                    carEnexResponse.setSay("欢迎光临");
                }
                break;
            case 有牌车不允许临时车进入:
                if (DingZhiFuncConstants.DZ002_PARKS.contains(parkCode) && enterRequest.getPlateNum().contains("鄂")) {
                    carEnexResponse.setOpenFlag(FlowCondition.NO);
                    carEnexResponse.setShow(enterRequest.getPlateNum() + "/请等待人工确认");
                    carEnexResponse.setSay(enterRequest.getPlateNum() + "、请等待人工确认");
                    break;
                }
                // At DZ004_PARKS, a plate colour containing 绿 overrides the refusal. The gate
                // opens and the result code becomes 有牌车允许临时车进入, which also reaches
                // downOtherDeviceHint after the switch.
                if (DingZhiFuncConstants.DZ004_PARKS.contains(parkCode)
                        && enterRequest.getPlateColor().contains("绿")) {
                    carEnexResponse.setOpenFlag(FlowCondition.YES);
                    resultCode = FlowCondition.ResultCode.有牌车允许临时车进入;
                    setCustomShowSay(enterRequest, paramHolder, carEnexResponse, param, resultCode);
                    break;
                }
                carEnexResponse.setOpenFlag(FlowCondition.NO);
                if (P2cVersionEnum.getIndex(version) >= P2cVersionEnum.版本3.getIndex()) {
                    setCustomShowSay(enterRequest, paramHolder, carEnexResponse, param, resultCode);
                } else {
                    carEnexResponse.setShow(enterRequest.getPlateNum() + "/禁止通行");
                    carEnexResponse.setSay("临时车、禁止通行");
                }
                break;
            case 储值卡车禁止进入:
                if (DingZhiFuncConstants.DZ002_PARKS.contains(parkCode) && enterRequest.getPlateNum().contains("鄂")) {
                    carEnexResponse.setOpenFlag(FlowCondition.NO);
                    carEnexResponse.setShow(enterRequest.getPlateNum() + "/请等待人工确认");
                    carEnexResponse.setSay(enterRequest.getPlateNum() + "、请等待人工确认");
                    break;
                }
                enterRequest.setType(PlateTypeEnum.储值卡车.getType());
                // Same DZ004_PARKS override. The type set just above, 储值卡车, is kept even though
                // the result code is rewritten.
                if (DingZhiFuncConstants.DZ004_PARKS.contains(parkCode)
                        && enterRequest.getPlateColor().contains("绿")) {
                    carEnexResponse.setOpenFlag(FlowCondition.YES);
                    resultCode = FlowCondition.ResultCode.有牌车允许临时车进入;
                    setCustomShowSay(enterRequest, paramHolder, carEnexResponse, param, resultCode);
                    break;
                }
                carEnexResponse.setOpenFlag(FlowCondition.NO);
                if (P2cVersionEnum.getIndex(version) >= P2cVersionEnum.版本3.getIndex()) {
                    setCustomShowSay(enterRequest, paramHolder, carEnexResponse, param, resultCode);
                } else {
                    carEnexResponse.setShow(enterRequest.getPlateNum() + "/禁止通行");
                    carEnexResponse.setSay("临时车、禁止通行");
                }
                break;
            case 月卡车:
                enterRequest.setType(PlateTypeEnum.月卡车.getType());
                carEnexResponse.setOpenFlag(FlowCondition.YES);
                if (P2cVersionEnum.getIndex(version) >= P2cVersionEnum.版本3.getIndex()) {
                    setCustomShowSay(enterRequest, paramHolder, carEnexResponse, param, resultCode);
                } else {
                    carEnexResponse.setShow(enterRequest.getPlateNum() + "/月租车");
                    carEnexResponse.setSay("欢迎光临");
                }
                break;
            case 无牌车允许进出:
                carEnexResponse.setOpenFlag(FlowCondition.NO);
                if (P2cVersionEnum.getIndex(version) >= P2cVersionEnum.版本3.getIndex()) {
                    setCustomShowSay(enterRequest, paramHolder, carEnexResponse, param, resultCode);
                } else {
                    carEnexResponse.setShow("请扫二维码进场");
                    carEnexResponse.setSay("请扫码进场");
                }
                break;
            case 黑名单车:
                carEnexResponse.setOpenFlag(FlowCondition.NO);
                if (P2cVersionEnum.getIndex(version) >= P2cVersionEnum.版本3.getIndex()) {
                    // An isShow of 0 in the flow para suppresses the text; a missing or any other
                    // value shows it. Older versions always get the fixed text.
                    Integer isShow = (Integer) param.get("isShow");
                    if (isShow == null || isShow != 0) {
                        setCustomShowSay(enterRequest, paramHolder, carEnexResponse, param, resultCode);
                    }
                } else {
                    carEnexResponse.setShow(enterRequest.getPlateNum() + "/禁止通行");
                    carEnexResponse.setSay("限行车辆 、禁止通行");
                }
                break;
            case 内部车辆:
                carEnexResponse.setOpenFlag(FlowCondition.YES);
                enterRequest.setType(PlateTypeEnum.VIP车辆.getType());
                carEnexResponse.setShow(enterRequest.getPlateNum() + "/欢迎光临");
                carEnexResponse.setSay("欢迎光临");
            case VIP车辆:
                carEnexResponse.setOpenFlag(FlowCondition.YES);
                enterRequest.setType(PlateTypeEnum.VIP车辆.getType());
                setCustomShowSay(enterRequest, paramHolder, carEnexResponse, param, resultCode);
                break;
            case 过期卡:
                carEnexResponse.setOpenFlag(FlowCondition.YES);
                // An expired card is let in. isMonth true records the car as 月卡车, and a missing or
                // false value records it as 临时车.
                Boolean isMonth = (Boolean) param.get("isMonth");
                if (isMonth != null && isMonth) {
                    enterRequest.setType(PlateTypeEnum.月卡车.getType());
                } else {
                    enterRequest.setType(PlateTypeEnum.临时车.getType());
                }
                setCustomShowSay(enterRequest, paramHolder, carEnexResponse, param, resultCode);
                break;
            case 车位已满禁止入场:
                carEnexResponse.setOpenFlag(FlowCondition.NO);
                // The flow may supply a type for the car. fullNoPass marks the request before it
                // is saved or cached below.
                if (param.get("type") != null) {
                    enterRequest.setType((Integer) param.get("type"));
                }
                enterRequest.setFullNoPass(true);
                if (P2cVersionEnum.getIndex(version) >= P2cVersionEnum.版本3.getIndex()) {
                    setCustomShowSay(enterRequest, paramHolder, carEnexResponse, param, resultCode);
                } else {
                    carEnexResponse.setShow("车位已满/禁止通行");
                    carEnexResponse.setSay("车位已满 、禁止通行");
                }
                break;
            case 访客车:
                carEnexResponse.setOpenFlag(FlowCondition.YES);
                enterRequest.setType(PlateTypeEnum.访客车辆.getType());
                setCustomShowSay(enterRequest, paramHolder, carEnexResponse, param, resultCode);
                break;
            case 黄牌车禁止入场:
                carEnexResponse.setOpenFlag(FlowCondition.NO);
                if (P2cVersionEnum.getIndex(version) >= P2cVersionEnum.版本3.getIndex()) {
                    setCustomShowSay(enterRequest, paramHolder, carEnexResponse, param, resultCode);
                } else {
                    carEnexResponse.setShow("黄牌车/禁止通行");
                    carEnexResponse.setSay("黄牌车 、禁止通行");
                }
                break;
            case 欠费补缴:
                carEnexResponse.setOpenFlag(FlowCondition.NO);
                // The flow is expected to put the arrears under notPayFee. The result is checked
                // with AssertTools.notNull using code "400".
                QueryNotPayResponse queryNotPayResponse = (QueryNotPayResponse) param.get("notPayFee");
                AssertTools.notNull(queryNotPayResponse, "400", "欠费记录为空");

                QueryOrderFeeResponse queryOrderFeeResponse = QueryOrderFeeResponse.buildEmptyOrderFee(enterRequest.getPlateNum(),
                        paramHolder.getParkInfo().getParkName(), paramHolder.getParkConfig().getIsfreeAfterpay(15),
                        enterRequest.getCarType(), enterRequest.getOrderNum());
                // Adds this visit's unpaid price to the past arrears, both parsed from strings.
                // For example, "5" plus "12.50" gives "17.50".
                BigDecimal sumPrice = new BigDecimal(queryOrderFeeResponse.getUnpayPrice()).add(new BigDecimal(queryNotPayResponse.getTotalNotPayPrice()));
                queryOrderFeeResponse.setSumPrice(sumPrice.toString());
                queryOrderFeeResponse.setTotalNotPayPrice(queryNotPayResponse.getTotalNotPayPrice());
                queryOrderFeeResponse.setNotPayDetails(queryNotPayResponse.getNotPayDetails());
                // fee, parkTime and orderFee are template variables for the show/say text. The
                // same fee object is also stored for this channel through setChannelFee.
                param.put("fee", sumPrice.toString());
                param.put("parkTime", queryOrderFeeResponse.getParkTime());
                param.put("orderFee", queryOrderFeeResponse);
                cacheHandle.setChannelFee(parkCode, enterRequest.getInandoutCode(), queryOrderFeeResponse);
                setCustomShowSay(enterRequest, paramHolder, carEnexResponse, param, resultCode);
                break;
            case 入场限制:
                carEnexResponse.setOpenFlag(FlowCondition.NO);
                // Returns at once, so this code skips the hint, the order, the entrance cache and
                // spaceDown. Only the async websocket push with NO is sent.
                asyncExecutor.execute(ThreadUtils.wrapTrace(() -> carOrderEnterService.sendWebsocketMessage(enterRequest, FlowCondition.NO)));
                return carEnexResponse;
            default:
                // Any other code is refused. Older versions get the fixed no-plate text.
                carEnexResponse.setOpenFlag(FlowCondition.NO);
                if (P2cVersionEnum.getIndex(version) >= P2cVersionEnum.版本3.getIndex()) {
                    setCustomShowSay(enterRequest, paramHolder, carEnexResponse, param, resultCode);
                } else {
                    carEnexResponse.setShow("无牌车/禁止通行");
                    carEnexResponse.setSay("禁止通行");
                }
        }

        // Read after the switch so the hint receives whatever text the case set, which may be
        // null.
        String show = carEnexResponse.getShow();
        String say = carEnexResponse.getSay();

        // Reached for every case except 入场限制, using the result code as possibly rewritten inside
        // the switch.
        downOtherDeviceHint(enterRequest, show, say, param, resultCode);

        // A car that is let in always gets an order, and its number goes into the response.
        if (carEnexResponse.getOpenFlag().equals(FlowCondition.YES)) {
            //放行车辆保存进场记录
            String orderNum = normalEnter(enterRequest, paramHolder, parkCode, channelCode);
            carEnexResponse.setOrderNum(orderNum);
        } else {
            //拦截车辆判断系统配置是否保存进场记录
            if (NumberUtils.toPrimitive(paramHolder.getParkConfig().getDeniedAddOrder()) == 1) {
                // With deniedAddOrder 1, a refused car with a plate still gets an order. The
                // number is kept on the request (addedOrder and orderNum), not on the response,
                // and is cached with the entrance below.
                if (!DataCommonConstants.isNoPlate(enterRequest.getPlateNum())) {
                    String orderNum = normalEnter(enterRequest, paramHolder, parkCode, channelCode);
                    if (StringUtils.isNotBlank(orderNum)) {
                        enterRequest.setAddedOrder(true);
                        enterRequest.setOrderNum(orderNum);
                    }
                    log.info("[端云-入场事件] 无权限车辆保存入场记录, 参数[{}]", enterRequest);
                }
            } else {
                // Otherwise no order is saved, and the response carries whatever order number the
                // request already had.
                log.info("[端云-入场事件] 单独保存入场记录至缓存, 参数[{}]", enterRequest);
                carEnexResponse.setOrderNum(enterRequest.getOrderNum());
            }
            //缓存本次入场记录，同一车牌沿用首次识别时间
            CarEnterRequest cacheEntrance = cacheHandle.getEntrance(parkCode, channelCode);
            // A repeat refusal for the same plate on this channel keeps the first firstRecTime,
            // while a different plate starts fresh. The request is then stored for this park and
            // channel.
            if (cacheEntrance != null && cacheEntrance.getPlateNum().equals(enterRequest.getPlateNum())) {
                enterRequest.setFirstRecTime(cacheEntrance.getFirstRecTime());
            }
            cacheHandle.setEntrance(parkCode, channelCode, enterRequest);
        }

        //异步推送websocket消息
        if (carEnexResponse.getOpenFlag().equals(FlowCondition.NO)) {
            // Refused cars trigger an async websocket push that carries the response's open flag.
            asyncExecutor.execute(ThreadUtils.wrapTrace(() -> carOrderEnterService.sendWebsocketMessage(enterRequest, carEnexResponse.getOpenFlag())));
        }
        // Space handling runs on every path that reaches the end, whether the car was let in or
        // refused.
        spaceDown(enterRequest, carEnexResponse, paramHolder);

        return carEnexResponse;
    }

}
