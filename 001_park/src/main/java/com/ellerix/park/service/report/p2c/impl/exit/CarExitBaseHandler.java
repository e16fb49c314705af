/*
 * Holds the shared steps for exit handlers that extend it. notOpenedFlowHandle turns a flow result
 * into a reply. Free results open the gate through normalExit, which ends the order and clears the
 * lane's cached exit and fee. Paying results cache the exit together with the fee. Every other
 * result caches the exit without a fee. Every path sets show and say through setCustomShowSay and
 * then pushes hints to a robot or ITC device bound to the lane. The lane's exit cache in
 * CacheHandle is shared state: it is written on blocked exits, read by dealShamPlate, and cleared
 * on an opened exit. Other helpers record soft triggers, plates flagged as sham, replenished
 * enters, and offline or VIP pay records built by buildOrderPay.
 */
package com.ellerix.park.service.report.p2c.impl.exit;

import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.api.order.CarOrderEnterService;
import com.ellerix.cloudcenter.api.order.CarOrderExitService;
import com.ellerix.cloudcenter.api.order.OrderPayService;
import com.ellerix.cloudcenter.api.order.OrderService;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.constants.DataCommonConstants;
import com.ellerix.cloudcenter.domain.enumeration.ShowTypeEnum;
import com.ellerix.cloudcenter.domain.request.CarEnterRequest;
import com.ellerix.cloudcenter.domain.request.CarExitRequest;
import com.ellerix.cloudcenter.domain.request.itc.HintRequest;
import com.ellerix.cloudcenter.domain.request.p2r.RobotHintRequest;
import com.ellerix.cloudcenter.domain.response.PlateTypeDto;
import com.ellerix.cloudcenter.domain.response.QueryOrderFeeResponse;
import com.ellerix.cloudcenter.domain.response.p2c.CarEnexResponse;
import com.ellerix.cloudcenter.domain.response.p2c.CarEnterResult;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.constants.PlateTypeEnum;
import com.ellerix.common.domain.request.P2cBaseRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.utils.CodeTools;
import com.ellerix.common.utils.DateTools;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.order.domain.entity.OrderPay;
import com.ellerix.order.service.ShamPlateService;
import com.ellerix.park.domain.entity.ShamPlate;
import com.ellerix.park.domain.entity.led.LedShow;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.park.service.down.itc.impl.ItcHintServiceImpl;
import com.ellerix.park.service.down.p2r.impl.HintServiceImpl;
import com.ellerix.park.service.flow.p2c.FlowCondition;
import com.ellerix.park.service.handle.ItcCacheHandle;
import com.ellerix.park.service.handle.showsay.CommonSayHandle;
import com.ellerix.park.service.handle.showsay.CommonShowHandle;
import com.ellerix.park.service.handle.showsay.LedShowHandle;
import com.ellerix.park.service.handle.showsay.ShowSayBaseHandle;
import com.ellerix.park.service.handle.showsay.ShowSayConstants;
import com.ellerix.park.service.record.ExitRecordService;
import com.ellerix.park.service.report.ReportParamHolder;
import com.ellerix.third.utils.RedisUtils;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 出场处理基类：出场流程结果的处理（开闸离场、缓存待缴费出场）、屏显语音、离线支付与补录入场
 */
@Component
public class CarExitBaseHandler extends FlowCondition {

    private static final Logger log = LoggerFactory.getLogger(CarExitBaseHandler.class);

    @Autowired
    protected CacheHandle cacheHandle;
    @Autowired
    protected OrderService orderService;
    @Autowired
    protected ParkService parkService;
    @Autowired
    protected RedisUtils redisUtils;
    @Autowired
    protected ItcCacheHandle itcCacheHandle;
    @Autowired
    protected CommonShowHandle commonShowHandle;
    @Autowired
    protected CommonSayHandle commonSayHandle;
    @Autowired
    protected ShowSayBaseHandle showSayBaseHandle;
    @Autowired
    protected LedShowHandle ledShowHandle;
    @Autowired
    protected CarOrderExitService carOrderExitService;
    @Autowired
    protected CarOrderEnterService carOrderEnterService;
    @Autowired
    protected OrderPayService orderPayService;
    @Autowired
    protected HintServiceImpl robotHintService;
    @Autowired
    protected ItcHintServiceImpl itcHintService;
    @Autowired
    private ShamPlateService shamPlateService;
    @Resource
    private ExitRecordService exitRecordService;

    /**
     * Base of the no-plate exit page link, used both on the camera's QR code and on the ITC hint.
     */
    @Value("${web.url}")
    private String webUrl;

    /**
     * 保存出场记录
     */
    public void addExitRecord(CarExitRequest exitRequest) {
        // Delegates to ExitRecordService.saveRecordAsync.
        exitRecordService.saveRecordAsync(exitRequest);
    }

    /**
     * 软触发出场：按触发编号缓存本次出场数据与图片，不开闸
     */
    protected P2cBaseResponse<CarEnexResponse> softTrigger(P2cBaseRequest<CarExitRequest> baseRequest, CarExitRequest exitRequest,
                                                           CarEnexResponse carEnexResponse, String parkCode, String channelCode) {
        String triggerNo = exitRequest.getTriggerNo();
        // Without a trigger number nothing is cached, but the reply is still sent with the gate
        // closed.
        if (triggerNo != null) {
            cacheHandle.setSoftImage(triggerNo, exitRequest.getMaxImage());
            // When a message id was stored under messageId:triggerNo:{triggerNo}, the same image
            // is also cached under that id, so it can be found by either key.
            String messageId = redisUtils.get("messageId:triggerNo:" + triggerNo, String.class);
            if (messageId != null) {
                cacheHandle.setSoftImage(messageId, exitRequest.getMaxImage());
            }
            cacheHandle.setSoftTrigger(triggerNo, exitRequest);
        }
        log.info("[端云-出场事件] 软触发, 车场[{}], 通道[{}], triggerNo[{}], 车牌[{}]", parkCode, channelCode, triggerNo, exitRequest.getPlateNum());
        carEnexResponse.setOpenFlag(NO);
        carEnexResponse.setOrderNum(exitRequest.getOrderNum());
        return P2cBaseResponse.success(baseRequest, carEnexResponse);
    }

    /**
     * 未开闸出场的流程结果处理：无需缴费类开闸离场；需缴费缓存费用与出场数据等待支付；其它拦截并缓存出场数据
     */
    public P2cBaseResponse<CarEnexResponse> notOpenedFlowHandle(P2cBaseRequest<CarExitRequest> baseRequest, ReportParamHolder paramHolder,
                                                                FlowRet flowRet, long parkTime) {
        CarExitRequest exitRequest = baseRequest.getBizContent();
        String parkCode = exitRequest.getParkCode();
        String channelCode = exitRequest.getInandoutCode();
        CarEnexResponse carEnexResponse = new CarEnexResponse();
        carEnexResponse.setOrderNum(exitRequest.getOrderNum());
        ResultCode resultCode = flowRet.getResultCode();
        // The flow's own map is reused and changed in place. parkTime is added only if the flow
        // did not set it, while orderNum always takes the request's value.
        Map<String, Object> para = flowRet.getPara() == null ? new HashMap<>() : flowRet.getPara();
        para.putIfAbsent("parkTime", parkTime);
        para.put("orderNum", exitRequest.getOrderNum());
        QueryOrderFeeResponse orderFee = (QueryOrderFeeResponse) para.get("orderFee");
        // A fee set by the flow wins. Otherwise the unpaid price is used, so an orderFee with
        // unpaid 5.00 and no fee gives fee 5.00. A value under "orderFee" must be a
        // QueryOrderFeeResponse, or the cast throws.
        if (orderFee != null && para.get("fee") == null) {
            para.put("fee", orderFee.getUnpayPrice());
        }
        // Set only on the first pass, so an exit that is cached and handled again keeps its first
        // exit time.
        if (exitRequest.getOriginalExitTime() == null) {
            exitRequest.setOriginalExitTime(exitRequest.getExitTime());
        }
        log.info("[端云-离场接口] 车牌[{}], 流程结果[{}]", exitRequest.getPlateNum(), resultCode);

        P2cBaseResponse<CarEnexResponse> response;
        switch (resultCode) {
            case 免费时间内:
            case 无需缴费:
            case 月卡车:
            case VIP车辆:
            case 访客车:
            case 特殊车辆免费:
            case 缴费后屏显播报:
                // Results in this group open the gate, end the order and clear the lane caches.
                carEnexResponse.setOpenFlag(YES);
                setCustomShowSay(exitRequest.getParkId(), exitRequest, carEnexResponse, para, resultCode);
                response = normalExit(baseRequest, paramHolder, carEnexResponse);
                break;
            case 需缴费:
            case 固定费用:
            case 欠费补缴:
                carEnexResponse.setOpenFlag(NO);
                setCustomShowSay(exitRequest.getParkId(), exitRequest, carEnexResponse, para, resultCode);
                // The fee is cached with the exit, so the lane keeps what is owed next to the
                // blocked vehicle.
                cacheHandle.setExit(parkCode, channelCode, exitRequest, orderFee);
                response = P2cBaseResponse.success(baseRequest, carEnexResponse);
                break;
            default:
                carEnexResponse.setOpenFlag(NO);
                setCustomShowSay(exitRequest.getParkId(), exitRequest, carEnexResponse, para, resultCode);
                // Any other result blocks the vehicle and caches the exit without a fee.
                cacheHandle.setExit(parkCode, channelCode, exitRequest);
                response = P2cBaseResponse.success(baseRequest, carEnexResponse);
        }
        // Runs for every branch, using the show and say that setCustomShowSay just placed on the
        // reply.
        downOtherDeviceHint(exitRequest, carEnexResponse.getShow(), carEnexResponse.getSay(), para, resultCode, paramHolder);
        return response;
    }

    /**
     * 开闸离场：结束订单并清除通道的出场与费用缓存
     */
    protected P2cBaseResponse<CarEnexResponse> normalExit(P2cBaseRequest<CarExitRequest> baseRequest, ReportParamHolder paramHolder,
                                                          CarEnexResponse carEnexResponse) {
        CarExitRequest exitRequest = baseRequest.getBizContent();
        exitRequest.setOpenFlag(YES);
        // Exit way 1 is used only when no earlier step set one.
        if (exitRequest.getExitWay() == null) {
            exitRequest.setExitWay(1);
        }
        // With no order number no order exit is called, but the lane caches are still cleared and
        // the gate is opened.
        if (exitRequest.getOrderNum() != null) {
            ObjectResponse<Map<String, Object>> exitResp = carOrderExitService.exit(exitRequest);
            if (!ObjectResponse.isSuccess(exitResp)) {
                // A failed order exit is only logged. The reply still says success with the gate
                // open.
                log.info("[端云-离场接口] 离场失败, 参数[{}], 返回[{}]", exitRequest, exitResp);
            }
        }
        // Clearing both entries keeps a later vehicle at this lane from picking up this exit or
        // its fee.
        cacheHandle.removeExit(exitRequest.getParkCode(), exitRequest.getInandoutCode());
        cacheHandle.removeChannelFee(exitRequest.getParkCode(), exitRequest.getInandoutCode());
        carEnexResponse.setOrderNum(exitRequest.getOrderNum());
        return P2cBaseResponse.success(baseRequest, carEnexResponse);
    }

    /**
     * 设置自定义显示与语音
     */
    protected void setCustomShowSay(Long parkId, CarExitRequest exitRequest, CarEnexResponse carEnexResponse,
                                    Map<String, Object> para, ResultCode resultCode) {
        ObjectResponse<ParkInoutdevice> channelResp = parkService.getInOutDeviceByCode(parkId, exitRequest.getInandoutCode());
        ObjectResponse.notError(channelResp);
        ParkInoutdevice channel = channelResp.getData();
        // The lane's display source decides both the show text and whether a QR link or a show
        // type is set below.
        Integer ledLcdSource = channel.getLedLcdSource();
        carEnexResponse.setShowDeviceType(ledLcdSource);
        // When a map is given, the caller's map gets regionId, enexType 2 and channelCode. That is
        // how notOpenedFlowHandle passes them on to downOtherDeviceHint.
        if (para == null) {
            para = new HashMap<>();
        }
        para.put("regionId", channel.getRegionId());
        para.put("enexType", 2);
        para.put("channelCode", exitRequest.getInandoutCode());
        String show = commonShowHandle.exit(parkId, channel.getId(), exitRequest.getPlateNum(), exitRequest.getType(), resultCode,
                para, ledLcdSource);
        String say = commonSayHandle.exit(parkId, channel.getId(), exitRequest.getPlateNum(), exitRequest.getType(), resultCode,
                para, ledLcdSource);
        carEnexResponse.setShow(show);
        carEnexResponse.setSay(say);
        // For source 2 only a QR link is added, and only for results in QR_RESULT_LIST. Example:
        // webUrl + /noplate/exit/index?parkCode=P001&channelId=C01.
        if (NumberUtils.toPrimitive(ledLcdSource) == 2) {
            if (ShowSayConstants.QR_RESULT_LIST.contains(resultCode)) {
                carEnexResponse.setQrCodeUrl(webUrl + "/noplate/exit/index?parkCode=" + exitRequest.getParkCode()
                        + "&channelId=" + exitRequest.getInandoutCode());
            }
        } else {
            // For every other source the show type is derived from the show text itself.
            carEnexResponse.setShowTypeByShow(show);
            if (carEnexResponse.getShowType() == ShowTypeEnum.动态二维码.getVal() || carEnexResponse.getShowType() == ShowTypeEnum.文本和二维码.getVal()) {
                // For both QR show types, the show's placeholders are filled with park code and
                // lane code. Only the dynamic QR type also gets four-line LED content in
                // extendShow.
                show = commonShowHandle.replacePara(show, new String[]{exitRequest.getParkCode(), exitRequest.getInandoutCode()});
                carEnexResponse.setShow(show);
                if (carEnexResponse.getShowType() == ShowTypeEnum.动态二维码.getVal()) {
                    carEnexResponse.setExtendShow(ledShowHandle.generate4LineContent(parkId, channel.getId(), exitRequest.getPlateNum(),
                            exitRequest.getType(), resultCode, para, LedShow.DisplayTypeEnum.出场显示.type));
                }
            }
        }
    }

    /**
     * 出场套牌：记录套牌信息
     */
    protected void dealShamPlate(TokenDeviceVo deviceToken, CarExitRequest exitRequest, String parkCode, String channelCode, Long parkId) {
        // Plates that DataCommonConstants treats as no-plate are not recorded.
        if (DataCommonConstants.isNoPlate(exitRequest.getPlateNum())) {
            return;
        }
        ShamPlate shamPlate = new ShamPlate();
        shamPlate.setParkId(parkId);
        shamPlate.setPlateNum(exitRequest.getPlateNum());
        ObjectResponse<PlateTypeDto> plateTypeResp = orderService.getPlateType(parkId, exitRequest.getPlateNum(), deviceToken.getRegionId());
        shamPlate.setType(plateTypeResp.getData().getPlateTypeEnum().getType());
        // The looked-up plate type is also written onto the request, so later exit steps use the
        // same type.
        exitRequest.setType(shamPlate.getType());
        shamPlate.setExType(2);
        shamPlate.setCarImage(exitRequest.getMaxImage());
        // Exit time is in seconds and is multiplied by 1000 for the millisecond-based Date.
        shamPlate.setAlarmTime(new Date(exitRequest.getExitTime() * 1000L));
        shamPlate.setChannelCode(channelCode);
        shamPlate.setChannelName(exitRequest.getInandoutName());
        shamPlate.setOrderNum(exitRequest.getOrderNum());
        CarExitRequest lastExit = cacheHandle.getExit(parkCode, channelCode);
        // The lane's cached exit is linked as the related vehicle only when it has a different
        // plate. A cached exit with the same plate, or no cached exit, leaves the relation fields
        // empty.
        if (lastExit != null && !exitRequest.getPlateNum().equals(lastExit.getPlateNum())) {
            shamPlate.setRelCarImage(lastExit.getMaxImage());
            shamPlate.setRelPlateNum(lastExit.getPlateNum());
        }
        shamPlateService.addShamPlate(shamPlate);
    }

    /**
     * 无入场订单的车辆已开闸离场时补录入场，入场时间取出场时间，返回订单号
     */
    protected String replenishEnter(CarExitRequest exitRequest) {
        CarEnterRequest enterRequest = new CarEnterRequest();
        enterRequest.setParkId(exitRequest.getParkId());
        enterRequest.setParkCode(exitRequest.getParkCode());
        enterRequest.setInandoutCode(exitRequest.getInandoutCode());
        enterRequest.setInandoutName(exitRequest.getInandoutName());
        enterRequest.setPlateNum(exitRequest.getPlateNum());
        enterRequest.setPlateColor(exitRequest.getPlateColor());
        // A missing plate type falls back to the temporary-car type.
        enterRequest.setType(exitRequest.getType() == null ? PlateTypeEnum.临时车.getType() : exitRequest.getType());
        enterRequest.setCarType(exitRequest.getCarType());
        // Enter time equals exit time, so the replenished order has zero parking time.
        enterRequest.setEnterTime(exitRequest.getExitTime());
        enterRequest.setEnterWay(1);
        enterRequest.setOpenFlag(YES);
        enterRequest.setNoneEnterFlag(true);
        enterRequest.setReplenishOrder(true);
        ObjectResponse<CarEnterResult> enterResp = carOrderEnterService.enter(enterRequest);
        if (ObjectResponse.isSuccess(enterResp)) {
            return enterResp.getData().getOrderNum();
        }
        log.info("[端云-离场接口] 补录入场失败, 车牌[{}], 返回[{}]", exitRequest.getPlateNum(), enterResp);
        // The failure is logged and null is returned, so callers must handle a missing order
        // number.
        return null;
    }

    /**
     * 相机离线收费或已开闸时上报的金额记为现金交易
     */
    protected void dealOfflinePay(CarExitRequest exitRequest, String orderNum) {
        BigDecimal paid = NumberUtils.parseDecimal(exitRequest.getPaidAmount());
        BigDecimal discount = NumberUtils.parseDecimal(exitRequest.getDiscountAmount());
        // Skipped when there is no order, or when paid plus discount is zero or less.
        if (orderNum == null || paid.add(discount).compareTo(BigDecimal.ZERO) <= 0) {
            return;
        }
        OrderPay orderPay = buildOrderPay(exitRequest.getParkId(), orderNum, exitRequest.getInandoutName(), exitRequest.getInandoutCode(),
                exitRequest.getExitTime());
        // The total is paid plus discount. Paid 8 and discount 2 give a total of 10, with 8 paid
        // and 2 discounted.
        orderPay.setTotalPrice(paid.add(discount).toPlainString());
        orderPay.setPaidPrice(paid.toPlainString());
        orderPay.setDiscountPrice(discount.toPlainString());
        ObjectResponse<?> payResp = orderPayService.addOrderPay(orderPay);
        log.info("[端云-离场接口] 离线交易记录, 订单[{}], 实收[{}], 减免[{}], 返回[{}]", orderNum, paid, discount, payResp);
    }

    /**
     * VIP折让：已开闸离场的VIP车辆按查得的费用保存优惠交易
     */
    protected void saveDiscountPay(String inandoutName, String inandoutCode, QueryOrderFeeResponse orderFee, double unpayPrice,
                                   double discountPrice) {
        String orderNum = orderFee.getOrderNum();
        ObjectResponse<OrderInfo> orderResp = orderService.findByOrderNum(orderNum);
        // The park id comes from the order and is null when the order lookup fails. The pay record
        // is still saved.
        Long parkId = ObjectResponse.isSuccess(orderResp) ? orderResp.getData().getParkId() : null;
        // The whole total is recorded as discount with nothing paid. Unpaid 6 and discount 4 give
        // a total of 10, with a discount of 10.
        String total = NumberUtils.decimalAdd(unpayPrice, discountPrice).toPlainString();
        OrderPay orderPay = buildOrderPay(parkId, orderNum, inandoutName, inandoutCode, DateTools.unixTimestamp());
        orderPay.setTotalPrice(total);
        orderPay.setPaidPrice("0.00");
        orderPay.setDiscountPrice(total);
        ObjectResponse<?> payResp = orderPayService.addOrderPay(orderPay);
        log.info("[端云-离场接口] VIP折让记录, 订单[{}], 应收[{}], 减免[{}], 返回[{}]", orderNum, unpayPrice, discountPrice, payResp);
    }

    /**
     * Shared by both pay records. Status, way, channel and sync codes are fixed, each record gets
     * a new trade number, and pay time and order time are both set to the given time.
     */
    private OrderPay buildOrderPay(Long parkId, String orderNum, String inandoutName, String inandoutCode, Long time) {
        OrderPay orderPay = new OrderPay();
        orderPay.setParkId(parkId);
        orderPay.setOrderNum(orderNum);
        orderPay.setTradeNo(CodeTools.GenerateTradeNo());
        orderPay.setPayStatus(2);
        orderPay.setPayWay(1);
        orderPay.setPayChannel(10);
        orderPay.setPayTerminal(inandoutName);
        orderPay.setChannelId(inandoutCode);
        orderPay.setPayTime(time);
        orderPay.setOrderTime(time);
        orderPay.setIsSync(0);
        return orderPay;
    }

    /**
     * 通道绑定的机器人与无牌车设备同步提示
     */
    protected void downOtherDeviceHint(CarExitRequest exitRequest, String show, String say, Map<String, Object> para,
                                       ResultCode resultCode, ReportParamHolder paramHolder) {
        Long parkId = exitRequest.getParkId();
        String parkCode = exitRequest.getParkCode();
        String channelCode = exitRequest.getInandoutCode();
        // A robot bound to the lane gets only the plate, show and say.
        String robotSn = cacheHandle.getChannelRobot(parkCode, channelCode);
        if (robotSn != null) {
            RobotHintRequest robotHintRequest = new RobotHintRequest();
            robotHintRequest.setPlateNum(exitRequest.getPlateNum());
            robotHintRequest.setShow(show);
            robotHintRequest.setSay(say);
            robotHintService.executeDown(parkId, robotSn, robotHintRequest);
        }
        String itcSn = itcCacheHandle.getSerialNumber(parkCode, channelCode);
        if (itcSn != null) {
            // The ITC hint needs the lane's id, so the holder must have a lane when an ITC device
            // is bound.
            ParkInoutdevice channel = paramHolder.getParkChannel();
            Object fee = para.get("fee");
            Object parkTime = para.get("parkTime");
            HintRequest itcHintRequest = HintRequest.builder()
                    .scene(showSayBaseHandle.getSceneByResultCode(resultCode, 2))
                    .plateNum(exitRequest.getPlateNum())
                    .type(showSayBaseHandle.setAndGetPlateType(resultCode, parkId, channel.getId(), exitRequest.getPlateNum(),
                            exitRequest.getType(), para))
                    .freeSpace(showSayBaseHandle.getFreeSpace(parkId, channel.getId(), para))
                    .remainDaysMc(showSayBaseHandle.getMonthCarRemainDays(parkId, channel.getId(), exitRequest.getPlateNum(), para))
                    .unpayPrice(fee == null ? null : NumberUtils.parseDecimal(fee).multiply(BigDecimal.valueOf(100)).intValue())
                    .parkTime(parkTime == null ? null : Long.valueOf(String.valueOf(parkTime)))
                    .build();
            // VIP plates also carry the description the flow put under carDesc.
            if (PlateTypeEnum.VIP车辆.getType().equals(itcHintRequest.getType())) {
                itcHintRequest.setVipTypeName((String) para.get("carDesc"));
            }
            // Only the pay-to-exit scene gets the no-plate exit page link.
            if (HintRequest.Scene.NEED_PAY_EXIT.getVal().equals(itcHintRequest.getScene())) {
                itcHintRequest.setQrCodeUrl(webUrl + "/noplate/exit/index?parkCode=" + parkCode + "&channelId=" + channelCode);
            }
            itcHintService.execute(parkId, itcSn, itcHintRequest);
        }
    }
}
