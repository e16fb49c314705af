/*
 * Replays a batch of offline complete-order records uploaded by a device. Each record gets the
 * park and channel from the device token. It is then either matched to an existing order on the
 * server and exited, or replayed through saveEnex as a fresh entry followed at once by an exit.
 * Before any exit, dealPayRecord may write a payment record or set the request's exception flag
 * and amounts, and normalExit reads those, so the two must run in that order. A successful exit
 * clears the cached exit and channel-fee entries for the channel.
 */
package com.ellerix.park.service.report.p2c.impl;

import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.cloudcenter.api.order.CarOrderEnterService;
import com.ellerix.cloudcenter.api.order.CarOrderExitService;
import com.ellerix.cloudcenter.api.order.OrderPayService;
import com.ellerix.cloudcenter.api.order.OrderService;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.constants.DataCommonConstants;
import com.ellerix.cloudcenter.domain.enumeration.CodeEnum;
import com.ellerix.cloudcenter.domain.request.CarEnterRequest;
import com.ellerix.cloudcenter.domain.request.CarExitRequest;
import com.ellerix.cloudcenter.domain.request.p2c.CompleteOrderRequest;
import com.ellerix.cloudcenter.domain.response.QueryOrderFeeResponse;
import com.ellerix.cloudcenter.domain.response.p2c.CarEnterResult;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.domain.request.P2cBaseRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.domain.response.PageQuery;
import com.ellerix.common.utils.CodeTools;
import com.ellerix.common.utils.JsonUtils;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.order.domain.entity.OrderPay;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.park.service.AbstractService;
import com.ellerix.park.service.report.CallService;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 脱机完整订单补传
 *
 */
@Service("p2cCompleteOrderServiceImpl")
public class CompleteOrderServiceImpl extends AbstractService implements CallService<List<CompleteOrderRequest>, Object> {
    private static final Logger log = LoggerFactory.getLogger(CompleteOrderServiceImpl.class);

    @Autowired
    private CarOrderExitService carOrderExitService;
    @Autowired
    private OrderService orderService;
    @Autowired
    private CarOrderEnterService carOrderEnterService;
    @Autowired
    private OrderPayService orderPayService;
    @Autowired
    private ParkService parkService;
    @Autowired
    private CacheHandle cacheHandle;

    @Override
    public P2cBaseResponse<Object> execute(TokenDeviceVo deviceDetailVo, P2cBaseRequest<List<CompleteOrderRequest>> baseRequest) {
        List<CompleteOrderRequest> list = baseRequest.getBizContent();
        if (list == null || list.isEmpty()) {
            return P2cBaseResponse.instance(baseRequest, CodeEnum.缺失参数.getCode());
        }
        CompleteOrderRequest completeOrderRequest;
        for (int i = 0; i < list.size(); i++) {
            completeOrderRequest = list.get(i);
            P2cBaseResponse<?> p2cBaseResponse = this.execute(deviceDetailVo, baseRequest, completeOrderRequest);
            if (!p2cBaseResponse.getCode().equals(CodeEnum.成功.getCode())) {
                log.info("第[{}]个元素的参数处理失败，参数[{}}, 处理结果[{}]", i, completeOrderRequest, p2cBaseResponse);
            }
        }

        // Reached once every element has been tried, so the device gets success even when some
        // elements failed.
        return P2cBaseResponse.success(baseRequest);

    }

    /**
     * Handles one record and returns its own result code. Records with no enter time, a no-plate
     * number, no matching order, or an enter time different from the matched order's all go
     * through saveEnex. A record whose enter time equals the matched order's goes straight to
     * dealPayRecord and then normalExit.
     */
    public P2cBaseResponse<?> execute(TokenDeviceVo deviceDetailVo, P2cBaseRequest<List<CompleteOrderRequest>> baseRequest, CompleteOrderRequest completeOrderRequest) {
        Long parkId = deviceDetailVo.getParkId();
        String parkCode = deviceDetailVo.getParkCode();
        String inandoutCode = deviceDetailVo.getInandoutCode(); // 出入口编号
        String inandoutName = deviceDetailVo.getInandoutName();
        // Runs before the device's park and channel fields are copied in, so it checks only what
        // the device sent.
        verifyParams(completeOrderRequest);

        completeOrderRequest.setParkId(parkId);
        completeOrderRequest.setParkCode(parkCode);
        completeOrderRequest.setInandoutCode(inandoutCode);
        completeOrderRequest.setInandoutName(inandoutName);
        // Any order number the device sent is discarded. From here it is set only from a server
        // lookup or from a new entry.
        completeOrderRequest.setOrderNum(null);
        String plateNum = completeOrderRequest.getPlateNum();
        Long enterTime = completeOrderRequest.getEnterTime();
        if (enterTime == null) {
            // With no enter time the exit time is used for both, so the replayed entry and exit
            // fall at the same instant.
            completeOrderRequest.setEnterTime(completeOrderRequest.getExitTime());
            return saveEnex(baseRequest, parkCode, inandoutName, inandoutCode, completeOrderRequest);
        }
        if (!DataCommonConstants.isNoPlate(plateNum)) {
            //查找该车牌最近一条订单
            OrderInfo orderInfoQuery = new OrderInfo();
            orderInfoQuery.setPlateNum(plateNum);
            orderInfoQuery.setParkId(parkId);
            // Looks up an order by plate and park, which the comment above calls the latest one.
            ObjectResponse<OrderInfo> inPark = orderService.findByOrderInfo(orderInfoQuery);
            OrderInfo orderInfo = inPark.getData();
            // A status 1 order is taken as the open order for this car, and its number and type
            // are carried onto the request.
            if (orderInfo != null && 1 == orderInfo.getServiceStatus()) {
                completeOrderRequest.setOrderNum(orderInfo.getOrderNum());
                completeOrderRequest.setType(orderInfo.getType());
            } else {
                // A status 2 or 4 order whose stored enter time is at or after the reported one is
                // logged as already exited, and nothing is written. Example: stored 1000 and
                // reported 900 returns success here, while reported 1100 falls through to the
                // fuzzy lookup.
                if (orderInfo != null && (2 == orderInfo.getServiceStatus() || 4 == orderInfo
                        .getServiceStatus()) && orderInfo.getEnterTime().compareTo(enterTime) >= 0) {
                    log.info("[端云-脱机完整订单补报] 车辆已经离场[{}], orderNum[{}]", plateNum, orderInfo.getOrderNum());
                    return P2cBaseResponse.success(baseRequest);
                }
                //离场模糊车牌号
                inPark = orderService.fuzzyPlate(parkId, inandoutCode, plateNum);
                if (inPark != null && inPark.getCode().equals("200")) {
                    orderInfo = inPark.getData();
                    log.info("[端云-脱机完整订单补报] 离场车牌[{}], 模糊匹配到车牌[{}]", plateNum, orderInfo.getPlateNum());
                    completeOrderRequest.setOrderNum(orderInfo.getOrderNum());
                    completeOrderRequest.setPlateNum(orderInfo.getPlateNum());
                    completeOrderRequest.setType(orderInfo.getType());
                }
            }
            // orderInfo is whichever lookup last set it, and only an exact enter-time match counts
            // as the same visit.
            if (orderInfo != null && orderInfo.getEnterTime().equals(enterTime)) {
                // Must come before normalExit, because it may mark the request for exception exit
                // and fill in the platform amounts.
                dealPayRecord(inandoutName, inandoutCode, completeOrderRequest, orderInfo.getOrderNum(), orderInfo);
                completeOrderRequest.setOrderNum(orderInfo.getOrderNum());
                ObjectResponse<?> objectResponse = normalExit(completeOrderRequest, parkCode);
                if (ObjectResponse.isSuccess(objectResponse)) {
                    return P2cBaseResponse.success(baseRequest);
                } else {
                    return P2cBaseResponse.instance(baseRequest, Integer.parseInt(objectResponse.getCode()));
                }
            } else {
                // Puts back the reported plate, which a fuzzy match may have replaced, so the new
                // entry is recorded under the plate the device sent.
                completeOrderRequest.setPlateNum(plateNum);
                return saveEnex(baseRequest, parkCode, inandoutName, inandoutCode, completeOrderRequest);
            }
        } else {
            return saveEnex(baseRequest, parkCode, inandoutName, inandoutCode, completeOrderRequest);
        }
    }

    /**
     * 处理交易记录，以相机上报的金额生成交易记录
     * 如果之前已经有交易记录，则不处理
     */
    private void dealPayRecord(String inandoutName, String inandoutCode, CompleteOrderRequest completeOrderRequest, String orderNum, OrderInfo orderInfo) {
        Integer paidAmountFen = completeOrderRequest.getPaidAmountFen();
        Integer discountAmountFen = completeOrderRequest.getDiscountAmountFen();

        ObjectResponse<ParkConfig> parkConfigObjectResponse = parkService.getParkConfig(orderInfo.getParkId());
        // orderInfo is changed in place so that the fee query prices the stay up to the reported
        // exit time.
        orderInfo.setExitTime(completeOrderRequest.getExitTime());
        ObjectResponse<QueryOrderFeeResponse> objectResponse = orderService.p2cQueryFee(orderInfo, parkConfigObjectResponse.getData());

        // These stay 0 when the fee query fails, which makes the platform-fee branch below
        // unreachable.
        double platform_unpayPrice = 0D;
        double platform_discountPrice = 0D;
        QueryOrderFeeResponse orderFeeResponse = null;
        if (ObjectResponse.isSuccess(objectResponse)) {
            orderFeeResponse = objectResponse.getData();
            // The fee response carries prices as strings, and a non-numeric value throws
            // NumberFormatException here.
            platform_unpayPrice = Double.parseDouble(orderFeeResponse.getUnpayPrice());
            platform_discountPrice = Double.parseDouble(orderFeeResponse.getDiscountPrice());
        }
        // Device-reported amounts take priority when both are present and their sum is positive.
        if (paidAmountFen != null && discountAmountFen != null && (paidAmountFen + discountAmountFen) > 0) {
            PageQuery pageQuery = new PageQuery();
            OrderPay orderPayPara = new OrderPay();
            orderPayPara.setParkId(completeOrderRequest.getParkId());
            orderPayPara.setOrderNum(orderNum);
            orderPayPara.setPayStatus(2);
            pageQuery.setParam(orderPayPara);
            // If this query fails the check is skipped and a record is still added.
            ObjectResponse<List<OrderPay>> orderPayListObjectResponse = orderPayService.findList(pageQuery);
            if (ObjectResponse.isSuccess(orderPayListObjectResponse)) {
                List<OrderPay> orderPayList = orderPayListObjectResponse.getData();
                for (OrderPay orderPay : orderPayList) {
                    // Any existing status 2 payment that already has a pay terminal means the
                    // order is treated as paid, and no device record is added.
                    if (orderPay.getPayTerminal() != null) {
                        log.info("[端云-脱机完整订单补报] 已经有支付记录，无需处理相机上报交易，订单号[{}]", orderNum);
                        return;
                    }
                }
            }
            OrderPay orderPay = new OrderPay();
            orderPay.setPayStatus(2);
            orderPay.setOrderNum(orderNum);
            orderPay.setChannelId(inandoutCode);
            orderPay.setPayWay(1);
            orderPay.setTradeNo(CodeTools.GenerateTradeNo());
            // 支付时间、交易时间
            orderPay.setPayTime(completeOrderRequest.getExitTime());
            orderPay.setOrderTime(completeOrderRequest.getExitTime());
            // 总价
            orderPay.setTotalPrice(String.valueOf((double) (paidAmountFen + discountAmountFen) / 100));
            // 实付价
            orderPay.setPaidPrice(String.valueOf((double) paidAmountFen / 100));
            //   减免价
            orderPay.setDiscountPrice(String.valueOf((double) discountAmountFen / 100));
            orderPay.setPayTerminal(inandoutName);
            orderPay.setPayChannel(10);
            orderPay.setIsSync(0);
            ObjectResponse orderPayResponse = orderPayService.addOrderPay(orderPay);
            if (ObjectResponse.isSuccess(orderPayResponse)) {
                log.info("[端云-脱机完整订单补报]保存交易记录成功,参数[{}],响应[{}]", orderPay, JsonUtils.toString(orderPayResponse));
            } else {
                log.info("[端云-脱机完整订单补报]保存交易记录失败,参数[{}],响应[{}]", orderPay, JsonUtils.toString(orderPayResponse));
            }
        } else if (paidAmountFen != null && discountAmountFen != null && platform_unpayPrice + platform_discountPrice > 0d) {
            // 相机计费没有交易记录，但是系统计费有应收费用和减免费用
            if (platform_unpayPrice == 0d) {//应收费用为0，只记录减免
                OrderPay orderPay = new OrderPay();
                orderPay.setPayStatus(2);
                orderPay.setOrderNum(orderNum);
                orderPay.setChannelId(inandoutCode);
                orderPay.setPayWay(1);
                orderPay.setTradeNo(CodeTools.GenerateTradeNo());
                // 支付时间、交易时间
                orderPay.setPayTime(completeOrderRequest.getExitTime());
                orderPay.setOrderTime(completeOrderRequest.getExitTime());
                orderPay.setTotalPrice(String.valueOf(platform_unpayPrice + platform_discountPrice));
                orderPay.setPaidPrice("0.00");
                orderPay.setDiscountPrice(String.valueOf(platform_discountPrice));
                orderPay.setPayTerminal(inandoutName);
                orderPay.setPayChannel(10);
                orderPay.setIsSync(0);
                ObjectResponse orderPayResponse = orderPayService.addOrderPay(orderPay);
                if (ObjectResponse.isSuccess(orderPayResponse)) {
                    log.info("[端云-脱机完整订单补报]保存交易记录成功,参数[{}],响应[{}]", orderPay, JsonUtils.toString(orderPayResponse));
                } else {
                    log.info("[端云-脱机完整订单补报]保存交易记录失败,参数[{}],响应[{}]", orderPay, JsonUtils.toString(orderPayResponse));
                }
            } else {//走异常离场流程
                // A positive unpaid platform fee is not recorded as paid. Instead the request is
                // flagged so that normalExit calls exceptionExit, carrying the platform's total,
                // paid and discount amounts.
                completeOrderRequest.setException(true);
                completeOrderRequest.setTotalAmount(orderFeeResponse.getTotalAmount());
                completeOrderRequest.setPaidAmount(orderFeeResponse.getPaidAmount());
                completeOrderRequest.setDiscountAmount(orderFeeResponse.getDiscountAmount());
            }

        }
    }

    /**
     * 服务器没有查到之前入场订单，或者之前找到订单，但是入场和上送的入场时间不一致，把当前脱机编号当做正常入场到当前点<br/>
     * 1.当做完整入场<br/>
     * 2.当做完成离场
     */
    private P2cBaseResponse saveEnex(P2cBaseRequest p2CBaseRequest, String parkCode, String inandoutName, String inandoutCode, CompleteOrderRequest completeOrderRequest) {
        // Cleared so that no earlier order number is carried into the entry request.
        completeOrderRequest.setOrderNum(null);
        String orderNum = normalEnter(completeOrderRequest);
        if (orderNum == null) {
            // A failed entry stops here with the 服务器异常 code, and no payment or exit is attempted.
            return P2cBaseResponse.instance(p2CBaseRequest, CodeEnum.服务器异常.getCode());
        }
        completeOrderRequest.setOrderNum(orderNum);
        // The new order is reloaded so that dealPayRecord gets a full OrderInfo, including park
        // and enter time.
        ObjectResponse<OrderInfo> orderInfoObjectResponse = orderService.findByOrderNum(orderNum);
        ObjectResponse.notError(orderInfoObjectResponse);
        dealPayRecord(inandoutName, inandoutCode, completeOrderRequest, orderNum, orderInfoObjectResponse.getData());
        ObjectResponse objectResponse = normalExit(completeOrderRequest, parkCode);
        if (ObjectResponse.isSuccess(objectResponse)) {
            return P2cBaseResponse.success(p2CBaseRequest);
        } else {
            // The exit's string code is passed back as an int, and a non-numeric code throws
            // NumberFormatException.
            return P2cBaseResponse.instance(p2CBaseRequest, Integer.parseInt(objectResponse.getCode()));
        }
    }

    /**
     * 正常入场
     */
    private String normalEnter(CompleteOrderRequest completeOrderRequest) {
        CarEnterRequest carEnterRequest = new CarEnterRequest();
        // Copies matching properties by name from the offline record. enterWay is then set to 1
        // for every replayed entry.
        BeanUtils.copyProperties(completeOrderRequest, carEnterRequest);
        carEnterRequest.setEnterWay(1);

        ObjectResponse<CarEnterResult> enterObjectResponse = carOrderEnterService.enter(carEnterRequest);
        if (ObjectResponse.isSuccess(enterObjectResponse)) {
            // Returns the new order number, or null on failure. saveEnex treats null as a server
            // error.
            return enterObjectResponse.getData().getOrderNum();
        } else {
            log.info("[端云-脱机完整订单补报] 入场失败, 车牌号[{}], 原因[{}]", completeOrderRequest.getPlateNum(), enterObjectResponse.getMsg());
            return null;
        }
    }

    /**
     * 正常离场
     */
    public ObjectResponse normalExit(CompleteOrderRequest completeOrderRequest, String parkCode) {
        CarExitRequest carExitRequest = new CarExitRequest();
        // The exit images are set by hand after the copy, because their getter names do not match
        // the exit request's setters.
        BeanUtils.copyProperties(completeOrderRequest, carExitRequest);
        carExitRequest.setMaxImage(completeOrderRequest.getExitMaxImage());
        carExitRequest.setSmallImage(completeOrderRequest.getExitSmallImage());
        log.info("[端云-脱机完整订单补报] 准备请求cloudcenter离场服务, 参数[{}]", carExitRequest);
        ObjectResponse<Map<String, Object>> objectResponse;
        // The flag is set only by dealPayRecord's platform-fee branch. Exception exits pass a
        // fixed 4 to exceptionExit.
        if (completeOrderRequest.isException()) {
            objectResponse = carOrderExitService.exceptionExit(carExitRequest, 4);
        } else {
            objectResponse = carOrderExitService.exit(carExitRequest);
        }
        if (ObjectResponse.isSuccess(objectResponse)) {
            // Cached exit and channel-fee entries for this channel are cleared only after a
            // successful exit.
            cacheHandle.removeExit(parkCode, completeOrderRequest.getInandoutCode());
            cacheHandle.removeChannelFee(parkCode, completeOrderRequest.getInandoutCode());
        }
        return objectResponse;
    }
}
