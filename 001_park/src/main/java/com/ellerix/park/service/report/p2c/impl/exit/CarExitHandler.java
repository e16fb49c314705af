/*
 * Handles a lane device's car-exit report and builds the gate reply that is sent back to it. An
 * exit time too far ahead of the server clock is first replaced, then soft triggers and fake-plate
 * rejection are handled. Next it queues an async check of the lane's previous cached recognition
 * and looks up the in-park order, by exact plate and then by fuzzy plate. Reports the device has
 * already opened, or marked with property 2, are settled here: offline records are cached for
 * interior parks, a missing entry is filled in, and VIP discounts are saved. All other reports go
 * through CarExitFlowProcessImpl. Cache, order, park and redis helpers are inherited members
 * rather than fields declared here.
 */
package com.ellerix.park.service.report.p2c.impl.exit;

import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.api.constants.MqConstants;
import com.ellerix.cloudcenter.domain.constants.DataCommonConstants;
import com.ellerix.cloudcenter.domain.enumeration.CodeEnum;
import com.ellerix.cloudcenter.domain.enumeration.OrderOddStatusEnum;
import com.ellerix.cloudcenter.domain.enumeration.TriggerTypeEnum;
import com.ellerix.cloudcenter.domain.request.CarExitRequest;
import com.ellerix.cloudcenter.domain.response.PlateTypeDto;
import com.ellerix.cloudcenter.domain.response.QueryOrderFeeResponse;
import com.ellerix.cloudcenter.domain.response.p2c.CarEnexResponse;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.constants.PlateTypeEnum;
import com.ellerix.common.domain.request.P2cBaseRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.common.thread.ThreadUtils;
import com.ellerix.common.utils.DateTools;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.mq.sender.RabbitSender;
import com.ellerix.order.dao.OrderSonInfoDao;
import com.ellerix.order.domain.entity.OrderBack;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.order.domain.entity.OrderSonInfo;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.service.down.p2c.impl.OfflineRecordServiceImpl;
import com.ellerix.park.service.flow.p2c.FlowCondition;
import com.ellerix.park.service.flow.p2c.impl.CarExitFlowProcessImpl;
import com.ellerix.park.service.report.ReportParamHolder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class CarExitHandler extends CarExitBaseHandler {
    private static final Logger log = LoggerFactory.getLogger(CarExitHandler.class);

    @Autowired
    private CarExitFlowProcessImpl carExitFlowProcess;
    @Autowired
    private ThreadPoolExecutor asyncExecutor;
    @Autowired
    private OfflineRecordServiceImpl offlineRecordService;
    @Autowired
    private RabbitSender rabbitSender;
    @Autowired
    private OrderSonInfoDao orderSonInfoDao;

    /**
     * Allowed lead, in the units of DateTools.unixTimestamp(), of a reported exit time over the
     * server clock. For example, with now=1000 an exitTime of 1010 is kept, but 1011 is replaced
     * by 1000.
     */
    private static final Long OFFSET = 10L;

    /**
     * Redis lock key prefix. The full key is prefix + parkCode + "_" + plate, so a lock only
     * blocks repeat sends for the same park and plate.
     */
    private static final String OFFLINE_RECORDS_PREFIX = "offline:record:";

    /**
     * Turns on the custom repeat-exit reply. It only applies when customRepeatExParkCodes contains
     * the park code as a substring. With the default "P", any park code that contains "P" matches.
     */
    @Value("${custom.repeatEx.enable:false}")
    private boolean customRepeatExEnable;
    @Value("${custom.repeatEx.parkCodes:P}")
    private String customRepeatExParkCodes;
    /**
     * Value passed to setShowDeviceType in the custom repeat-exit reply.
     */
    @Value("${custom.repeatEx.showDevice:1}")
    private Integer customRepeatExShowDevice;

    /**
     * Returns the first reply that applies, in this order: no-plate soft trigger, fake plate,
     * offline or already-opened settlement, custom repeat exit, and finally the flow result.
     * Because of that order, exitRequest may already have its time, order number, plate and type
     * rewritten before the later steps read them.
     */
    public P2cBaseResponse<CarEnexResponse> execute(TokenDeviceVo deviceToken,
                                                    P2cBaseRequest<CarExitRequest> baseRequest) {
        CarExitRequest exitRequest = baseRequest.getBizContent();

        String parkCode = exitRequest.getParkCode();
        String inandoutCode = exitRequest.getInandoutCode();
        String deviceNo = deviceToken.getDeviceNo();
        Long parkId = exitRequest.getParkId();
        Long exitTime = exitRequest.getExitTime();
        long now = DateTools.unixTimestamp();
        if (now + OFFSET < exitTime) {
            log.warn("alarmType[{}],keyword1[{}],keyword2[SN:{}, 上报离场时间:{}]", "端云相机时间不同步",
                    parkCode, deviceNo, exitTime);
            // 上报时间超前于服务器时间时，使用服务器当前时间
            exitRequest.setExitTime(now);
        }

        CarEnexResponse carEnexResponse = new CarEnexResponse();

        // For a no-plate soft trigger, the soft-trigger reply is the whole answer. When a plate is
        // present, that reply is discarded and normal exit handling continues with the same
        // carEnexResponse.
        boolean softTriggerFlag = TriggerTypeEnum.软触发.getVal().equals(exitRequest.getTriggerType());
        if (softTriggerFlag) {
            String plateNum = exitRequest.getPlateNum();
            if (DataCommonConstants.isNoPlate(plateNum)) {
                return softTrigger(baseRequest, exitRequest, carEnexResponse, parkCode, inandoutCode);
            } else {
                softTrigger(baseRequest, exitRequest, carEnexResponse, parkCode, inandoutCode);
            }
        }

        // Only a request with shamFlag 0 in a park whose config has enableShamPlate 1 is refused
        // here. The gate is kept shut and dealShamPlate records the event.
        if (Integer.valueOf(0).equals(exitRequest.getShamFlag())) {
            ObjectResponse<ParkConfig> parkConfigObjectResponse = parkService.getParkConfig(parkId);
            ParkConfig parkConfig = parkConfigObjectResponse.getData();
            Integer enableShamPlate = parkConfig.getEnableShamPlate();
            // 启用虚假车牌
            if (Integer.valueOf(1).equals(enableShamPlate)) {
                carEnexResponse.setOpenFlag(FlowCondition.NO);
                setCustomShowSay(parkId, exitRequest, carEnexResponse, null, FlowCondition.ResultCode.虚假车牌);
                dealShamPlate(deviceToken, exitRequest, parkCode, inandoutCode, parkId);
                return P2cBaseResponse.success(baseRequest, carEnexResponse);
            }
        }

        // Runs asynchronously, so it does not delay the reply. Its lambda reads exitRequest when
        // it runs, not when it is queued.
        lastExitHandle(exitRequest, parkCode, inandoutCode);

        ReportParamHolder paramHolder = new ReportParamHolder(exitRequest.getParkId(), exitRequest.getParkCode(),
            exitRequest.getInandoutCode(), deviceToken.getDeviceNo(), deviceToken.getVersion(),
            exitRequest.getPlateNum(), 2, exitRequest.getOrderNum());

        /**
         * 查询离场记录订单详情
         */
        String plateNum = exitRequest.getPlateNum();
        OrderInfo orderInfo = null;
        // The lookup is skipped for no-plate reads. A fuzzy hit overwrites the request's plate
        // with the order's plate and sets fuzzyOrder, so later cache keys and messages use the
        // matched plate.
        if (!DataCommonConstants.isNoPlate(plateNum)) {
            ObjectResponse<OrderInfo> inPark = orderService.findInPark(plateNum, parkCode);
            if (inPark != null && inPark.getCode().equals("200")) {
                orderInfo = inPark.getData();
                exitRequest.setOrderNum(orderInfo.getOrderNum());
                // 按订单及子订单所在区域确定车辆类型
                this.setType(deviceToken.getRegionId(), exitRequest, orderInfo);
                paramHolder.setOrderNum(orderInfo.getOrderNum());
            } else {
                // 模糊匹配
                inPark = orderService.fuzzyPlate(parkId, inandoutCode, plateNum);
                if (inPark != null && inPark.getCode().equals("200")) {
                    orderInfo = inPark.getData();
                    log.info("[端云-离场接口]离场车牌[{}], 模糊匹配到车牌[{}]", plateNum, orderInfo.getPlateNum());
                    exitRequest.setOrderNum(orderInfo.getOrderNum());
                    plateNum = orderInfo.getPlateNum();
                    exitRequest.setPlateNum(plateNum);
                    exitRequest.setFuzzyOrder(true);
                    this.setType(deviceToken.getRegionId(), exitRequest, orderInfo);
                    paramHolder.setOrderNum(orderInfo.getOrderNum());
                }
            }
        }

        /**
         * 判断是否有离线支付车辆
         */
        if (exitRequest.getProperty().intValue() == 2
                || FlowCondition.YES.equals(exitRequest.getOpenFlag())) {
            Park parkInfo = paramHolder.getParkInfo();
            // In interior parks the record is only cached, and the gate reply stays empty. The
            // 4000 lock value keeps parallel reports for the same plate from each sending the
            // records. The delayed message (20000) lets the records be processed again later.
            if (exitRequest.getProperty().intValue() == 2
                    && Integer.valueOf(1).equals(parkInfo.getIsInterior())) {
                // 缓存脱机记录
                cacheHandle.cacheExitRecords(parkCode, plateNum, exitRequest);
                // 加锁后发送脱机记录并投递延迟消息
                if (redisUtils.tryLock(OFFLINE_RECORDS_PREFIX + parkCode + "_" + plateNum, parkCode, 4000L)) {
                    offlineRecordService.send(parkId, parkCode, plateNum);
                    rabbitSender.sendMessage(MqConstants.Exchange.OFFLINE_RECORDS_DELAYED_EXCHANGE, "offline.records.routing",
                            parkCode + "_" + plateNum, 20000L);
                }
                return P2cBaseResponse.success(baseRequest, carEnexResponse);
            }

            // 如果订单为空,需要补录进场
            if (orderInfo == null) {
                String orderNum = replenishEnter(exitRequest);
                carEnexResponse.setOrderNum(orderNum);
                exitRequest.setOrderNum(orderNum);
                paramHolder.setOrderNum(orderNum);
                dealOfflinePay(exitRequest, orderNum);
            } else {
                dealOfflinePay(exitRequest, orderInfo.getOrderNum());
            }

            // Lane hints are only pushed when property is 1 and the gate was opened, not for
            // property-2 offline reports.
            if (exitRequest.getProperty().intValue() == 1
                    && FlowCondition.YES.equals(exitRequest.getOpenFlag())) {
                // 同步给其他同节点下的车道提示播报
                otherDeviceSync(exitRequest, parkCode, inandoutCode, parkId, paramHolder,
                    orderInfo == null ? null : orderInfo.getEnterTime());
            }

            // 处理VIP折让,保存优惠记录
            if (PlateTypeEnum.VIP车辆.getType().equals(exitRequest.getType()) && orderInfo != null) {
                FlowCondition.FlowRet flowRet1 = new FlowCondition.FlowRet();
                Map<String, Object> paramMap1 = new HashMap<>();
                carExitFlowProcess.queryFeeHandle(orderInfo, exitRequest.getExitTime(), flowRet1, paramMap1, parkCode, inandoutCode,
                        paramHolder.getParkConfig());
                if (FlowCondition.ResultCode.需缴费.equals(flowRet1.getResultCode())) {
                    log.warn("相机已开闸但实际需支付, 参数[{}]", paramMap1);
                } else {
                    QueryOrderFeeResponse orderFee = (QueryOrderFeeResponse) paramMap1.get("orderFee");
                    if (orderFee != null) {
                        double unpayPrice = NumberUtils.toDouble(orderFee.getUnpayPrice());
                        double discountPrice = NumberUtils.toDouble(orderFee.getDiscountPrice());
                        // A discount record is saved whenever unpaid plus discount is positive.
                        // For example, unpaid 5.0 and discount 0.0 gives 5.0, which is saved; 0.0
                        // and 0.0 saves nothing.
                        if (unpayPrice + discountPrice > 0) {
                            saveDiscountPay(exitRequest.getInandoutName(), inandoutCode, orderFee, unpayPrice, discountPrice);
                        }
                    }
                }
            }

            return normalExit(baseRequest, paramHolder, carEnexResponse);
        }

        // Orders flagged noneEnterFlag 1 are treated as if no order was found, so they follow the
        // no-entry path below.
        if (orderInfo != null && Integer.valueOf(1).equals(orderInfo.getNoneEnterFlag())) {
            log.info("[端云-离场接口] 疑似无入场记录的车牌二次识别，手动校正orderInfo实体为空，车牌号：{}", plateNum);
            orderInfo = null;
        }

        long parkTime = 0L;
        if (orderInfo != null) {
            // If the lane's cached last exit has the same order number, the vehicle was recognised
            // again. Reusing the earlier time keeps the parking time and fee from growing between
            // reads.
            CarExitRequest cacheExit = cacheHandle.getExit(parkCode, inandoutCode);
            if (cacheExit != null && orderInfo.getOrderNum().equals(cacheExit.getOrderNum())) {
                log.info("[端云-离场接口] 连续识别使用上次识别时间, plateNum[{}], lastTime[{}]", plateNum,
                        cacheExit.getExitTime());
                exitRequest.setExitTime(cacheExit.getExitTime());
            }

            // Parking time is exit minus entry, in the same units as those timestamps. It stays 0
            // when there is no order.
            parkTime = exitRequest.getExitTime() - orderInfo.getEnterTime();
        }

        // Only cars without an in-park order get the repeat-exit refusal; cars with an order go on
        // to the flow.
        if (customRepeatExEnable && customRepeatExParkCodes.contains(parkCode) && orderInfo == null) {
            log.info("[定制功能-重复离场] {}", exitRequest);
            carEnexResponse.setOpenFlag(FlowCondition.NO);
            carEnexResponse.setShow(exitRequest.getPlateNum() + "/此车已离场/请勿重复离场/请等待人工确认");
            carEnexResponse.setSay("此车已离场 请勿重复离场");
            carEnexResponse.setShowDeviceType(customRepeatExShowDevice);
            return P2cBaseResponse.success(baseRequest, carEnexResponse);
        }

        try {
            FlowCondition.FlowRet flowRet = carExitFlowProcess.flowHandle(orderInfo, exitRequest, paramHolder);
            return notOpenedFlowHandle(baseRequest, paramHolder, flowRet, parkTime);
        } catch (ResponseBodyException re) {
            log.warn("[端云-离场接口]业务异常, 车牌号[{}]", plateNum, re);
            // 计费规则未配置
            if (re.getMessage().contains("未配置默认计费规则")) {
                carEnexResponse.setOpenFlag(1);
                carEnexResponse.setOrderNum(orderInfo != null ? orderInfo.getOrderNum() : null);
                setCustomShowSay(parkId, exitRequest, carEnexResponse, null, FlowCondition.ResultCode.无需缴费);
                return normalExit(baseRequest, paramHolder, carEnexResponse);
            }
            return P2cBaseResponse.instance(baseRequest, Integer.parseInt(re.getErrCode()), re.getMessage());
        } catch (Exception e) {
            log.error("[端云-离场接口]服务异常, 车牌号[{}]", plateNum, e);
            return P2cBaseResponse.instance(baseRequest, CodeEnum.服务器异常.getCode());
        }
    }

    /**
     * The order's type is the default. A child-order record is only queried when the order has
     * sons and its region differs from the device's region. That record's type is used only if one
     * exists for this park, order and current region.
     */
    private void setType(Long currRegionId, CarExitRequest exitRequest, OrderInfo orderInfo) {
        exitRequest.setType(orderInfo.getType());
        if (orderInfo.getRegionId() != null && !orderInfo.getRegionId().equals(currRegionId) && Integer.valueOf(1).equals(orderInfo.getHasSon())) {
            OrderSonInfo orderSonInfo = new OrderSonInfo();
            orderSonInfo.setParkId(exitRequest.getParkId());
            orderSonInfo.setOrderNum(orderInfo.getOrderNum());
            orderSonInfo.setRegionId(currRegionId);
            OrderSonInfo sonInfo = orderSonInfoDao.selectOneByEntity(orderSonInfo);
            if (sonInfo != null) {
                exitRequest.setType(sonInfo.getType());
            }
        }
    }

    /**
     * 识别车牌与上次识别车牌结果不同时，按缓存中上次车牌预处理
     */
    private void lastExitHandle(CarExitRequest exitRequest, String parkCode, String channelCode) {
        asyncExecutor.execute(
                ThreadUtils.wrapTrace(
                        () -> {
                            // 如果上次识别车牌未处理，需要补一条离场记录
                            CarExitRequest cacheExit = cacheHandle.getExit(parkCode, channelCode);
                            if (cacheExit != null && !DataCommonConstants.isNoPlate(exitRequest.getPlateNum())
                                    && !cacheExit.getPlateNum().equals(exitRequest.getPlateNum())) {
                                // 获取缓存费用
                                QueryOrderFeeResponse channelFee = cacheHandle.getChannelFee(parkCode, channelCode);
                                if (channelFee != null) {
                                    cacheExit.setTotalAmount(channelFee.getTotalAmount());
                                    cacheExit.setPaidAmount(channelFee.getPaidAmount());
                                    cacheExit.setDiscountAmount(channelFee.getDiscountAmount());
                                }
                                // 已折返回场的订单不按欠费处理
                                OrderBack orderBack = redisUtils.get("mor:back:" +
                                        cacheExit.getOrderNum(), OrderBack.class);
                                if (orderBack != null && Math.abs(cacheExit.getOriginalExitTime() - orderBack.getExitTime()) < 5L) {
                                    log.info("[端云-离场接口] 当前订单已折返回场，不按欠费[{}]", cacheExit);
                                    return;
                                }
                                ObjectResponse<Map<String, Object>> response =
                                        carOrderExitService.exceptionExit(cacheExit, OrderOddStatusEnum.非正常出场.getVal());
                                log.info("[端云-离场接口]上次非正常出场车牌处理, 车牌号[{}], 响应[{}]",
                                        cacheExit.getPlateNum(), response);
                            }
                        }));
    }

    /**
     * Nothing is queued when the lane has neither a robot nor an ITC serial. The async task
     * re-reads the plate type for the channel's region and overwrites exitRequest's type. It uses
     * the monthly-card result for monthly cards and the no-fee result otherwise.
     */
    private void otherDeviceSync(CarExitRequest exitRequest, String parkCode, String channelCode,
                                 Long parkId, ReportParamHolder paramHolder, Long enterTime) {
        String robotSn = cacheHandle.getChannelRobot(parkCode, channelCode);
        String itcSn = itcCacheHandle.getSerialNumber(parkCode, channelCode);
        if (robotSn == null && itcSn == null) {
            return;
        }
        asyncExecutor.execute(
                ThreadUtils.wrapTrace(
                        () -> {
                            ParkInoutdevice channel = paramHolder.getParkChannel();
                            ObjectResponse<PlateTypeDto> plateTypeDtoObjectResponse = orderService.getPlateType(parkId, exitRequest.getPlateNum(), channel.getRegionId());// 查询车牌类型
                            PlateTypeDto plateTypeDto = plateTypeDtoObjectResponse.getData();
                            exitRequest.setType(plateTypeDto.getPlateTypeEnum().getType());
                            FlowCondition.ResultCode resultCode;
                            if (plateTypeDto.getPlateTypeEnum().equals(PlateTypeEnum.月卡车)) {
                                resultCode = FlowCondition.ResultCode.月卡车;
                            } else {
                                resultCode = FlowCondition.ResultCode.无需缴费;
                            }
                            Map<String, Object> para = new HashMap<>();
                            para.put("regionId", channel.getRegionId());
                            para.put("orderNum", exitRequest.getOrderNum());
                            // parkTime is only added when an entry time is known. For a
                            // back-filled entry, enterTime is null and the key is left out.
                            if (enterTime != null) {
                                para.put("parkTime", exitRequest.getExitTime() - enterTime);
                            }
                            String show = null;
                            String say = null;
                            // Show and say text is only built when a robot is on the lane. For an
                            // ITC-only lane, null texts are passed on with the parameters and
                            // result code.
                            if(robotSn != null){
                                show = commonShowHandle.exit(parkId, channel.getId(), exitRequest.getPlateNum(),
                                        exitRequest.getType(), resultCode, para);
                                say = commonSayHandle.exit(parkId, channel.getId(), exitRequest.getPlateNum(),
                                        exitRequest.getType(), resultCode, para);
                            }
                            downOtherDeviceHint(exitRequest, show, say, para, resultCode, paramHolder);
                        }));
    }
}
