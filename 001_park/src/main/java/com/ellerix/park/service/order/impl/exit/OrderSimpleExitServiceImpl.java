/*
 * Records a vehicle's exit from a car park. The overridden exit picks service status 4 for an
 * exception exit and 2 otherwise, then hands off to the three-argument exit. That method checks
 * the channel and finds the order by local order id, then by order number. It rejects orders
 * already at status 2 and overwrites the order's exit and fee data. If the reported fees exceed
 * what the platform's payments cover, it adds a payment for the difference, then updates the car's
 * entry/exit record. Notifications, the websocket message over Redis and clearing channel alarms
 * run afterwards on the shared executor.
 */
package com.ellerix.park.service.order.impl.exit;

import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.api.order.OrderService;
import com.ellerix.cloudcenter.api.order.OrderSimpleExitService;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.charge.dto.OrderSumFeeDto;
import com.ellerix.cloudcenter.domain.request.SimpleExitRequest;
import com.ellerix.cloudcenter.domain.websocket.WebsocketPushData;
import com.ellerix.common.constants.CodeConstants;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.thread.ThreadUtils;
import com.ellerix.common.utils.AssertTools;
import com.ellerix.common.utils.CodeTools;
import com.ellerix.common.utils.DateTools;
import com.ellerix.common.utils.JsonUtils;
import com.ellerix.common.utils.StringUtils;
import com.ellerix.order.dao.OrderCarInfoDao;
import com.ellerix.order.dao.OrderDiscountDao;
import com.ellerix.order.dao.OrderInfoDao;
import com.ellerix.order.dao.OrderPayDao;
import com.ellerix.order.domain.entity.OrderCarInfo;
import com.ellerix.order.domain.entity.OrderDiscount;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.order.domain.entity.OrderPay;
import com.ellerix.park.dao.other.ChannelAlarmDao;
import com.ellerix.park.domain.entity.ChannelAlarm;
import com.ellerix.park.service.order.impl.OrderPayServiceImpl;
import com.ellerix.park.service.other.impl.AutopayServiceImpl;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 简化版离场
 */
@Slf4j
@Service("orderSimpleExitService")
public class OrderSimpleExitServiceImpl implements OrderSimpleExitService {
    @Autowired
    private OrderInfoDao orderInfoDao;
    @Resource
    private OrderService orderService;
    @Resource
    private OrderCarInfoDao orderCarInfoDao;
    @Autowired
    private ParkService parkService;
    @Autowired
    private AutopayServiceImpl autopayService;
    @Autowired
    private OrderPayDao orderPayDao;
    @Autowired
    private OrderDiscountDao orderDiscountDao;
    /**
     * Injected as a lazy proxy, so the real payment service bean is only resolved when
     * saveOrderPay first calls it.
     */
    @Lazy
    @Autowired
    private OrderPayServiceImpl orderPayService;
    @Autowired
    private ChannelAlarmDao channelAlarmDao;

    @Autowired
    private StringRedisTemplate redisTemplate;
    /**
     * Runs the post-exit notification task, so the caller's response does not wait for the pushes
     * or the alarm update.
     */
    @Autowired
    private ThreadPoolExecutor asyncExecutor;

    @Override
    @Transactional
    public ObjectResponse exit(SimpleExitRequest exitRequest, String parkCode) {
        // The null check keeps unboxing safe; null or any value other than 1 is a normal exit with
        // status 2.
        if(exitRequest.getIsExceptionExit() != null && exitRequest.getIsExceptionExit() == 1){
            //异常离场
            return exit(exitRequest, parkCode, 4);
        }
        return exit(exitRequest, parkCode, 2);
    }

    /**
     * Status is written unchanged into the order's serviceStatus; a stored 2 is what later calls
     * treat as a repeat exit.
     */
    public ObjectResponse exit(SimpleExitRequest exitRequest, String parkCode, Integer status){
        Long parkId = exitRequest.getParkId();
        String orderId = exitRequest.getOrderId();
        String orderNum = exitRequest.getOrderNum();
        // Fails only when both identifiers are blank, because either one is enough for the lookup
        // below.
        if (StringUtils.isBlank(orderId) && StringUtils.isBlank(orderNum)) {
            return ObjectResponse.failed("402", "orderId不存在");
        }

        String channelCode = exitRequest.getChannelId();
        // A channel code with no registered device gives null data, and the exit is refused with
        // 402.
        ParkInoutdevice parkChannel = (ParkInoutdevice) parkService.getInoutDeviceByCode(channelCode).getData();
        if (parkChannel == null) {
            log.info("[车辆离场服务-简单版] 通道编号无效：{}", channelCode);
            return ObjectResponse.failed("402", "channelId未被注册");
        }

        String imgFileName = exitRequest.getExitImage();
        // Names that already contain "/image/" are kept as given; a bare name such as a.jpg
        // becomes parkCode/image/yyyyMM/dd/a.jpg from today's date split on "-", and a null image
        // stays null.
        if(imgFileName != null && !imgFileName.contains("/image/")){
            String date = DateTools.getFormat("yyyy-MM-dd", new Date());
            String[] ymd = date.split("-");
            imgFileName = parkCode + "/image/" + ymd[0] + ymd[1] + "/" + ymd[2] + "/" + exitRequest.getExitImage();
        }

        // 匹配入场记录
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setLocalOrderNum(orderId);
        orderInfo.setParkId(parkId);
        // The first lookup matches the local order number (orderId); only if it finds nothing is
        // the platform order number tried.
        OrderInfo orderInfoResult = orderInfoDao.selectLimitOneOrderByEnterDesc(orderInfo);
        if (orderInfoResult == null) {
            OrderInfo orderInfoQuery = new OrderInfo();
            orderInfoQuery.setOrderNum(orderNum);
            orderInfoQuery.setParkId(parkId);
            orderInfoResult = orderInfoDao.selectLimitOneOrderByEnterDesc(orderInfoQuery);
        }

        // An unmatched exit is logged and answered with success rather than an error.
        if (orderInfoResult == null) {
            log.info("[离场服务-简单版] 未查询到在场订单，参数：[{},{}]", parkId, orderId);
            return ObjectResponse.success();
        }
        int serviceStatus = orderInfoResult.getServiceStatus();
        // Only status 2 counts as a repeat here; the request is answered with 405 and nothing is
        // written.
        if (serviceStatus == 2) {
            log.info("[离场服务-简单版] 重复离场，重复请求参数：{}", exitRequest);
            return new ObjectResponse("405", CodeConstants.getName("405"));
        }

        // 更新订单主信息
        orderInfoResult.setServiceStatus(status);
        // The order's totals are replaced by the amount strings from the request, not
        // recalculated.
        orderInfoResult.setExitTime(exitRequest.getExitTime());
        orderInfoResult.setTotalPrice(exitRequest.getTotalAmount());
        orderInfoResult.setPaidPrice(exitRequest.getPaidAmount());
        orderInfoResult.setDiscountPrice(exitRequest.getDiscountAmount());
        orderInfoResult.setOddStatus(exitRequest.getExceptionReason());
        if (exitRequest.getType() != null) {
            orderInfoResult.setType(exitRequest.getType());
        }
        if (exitRequest.getCarType() != null) {
            orderInfoResult.setCarType(exitRequest.getCarType());
        }
        orderInfoResult.setExitChannelId(exitRequest.getChannelId());
        orderService.updateOrderWithPush(orderInfoResult);
        log.info("[离场服务-简单版] 修改订单主信息完成，orderId：{}", orderId);

        // 保存延迟支付明细
        OrderPay orderPay = new OrderPay();
        orderPay.setParkId(parkId);
        orderPay.setOrderNum(orderInfoResult.getOrderNum());
        // Sums the payments already stored for this order; with no result, both platform totals
        // count as 0.
        OrderSumFeeDto orderSumFeeDto = orderPayDao.sumFee(orderPay);
        float totalPrice = orderSumFeeDto == null ? 0 : orderSumFeeDto.getTotalPrice();
        float discountPrice = orderSumFeeDto == null ? 0 : orderSumFeeDto.getDiscountPrice();
        // Float.parseFloat throws on null or non-numeric amounts, so each of the three amounts
        // must be present and numeric.
        float totalAmount = Float.parseFloat(exitRequest.getTotalAmount());
        float paidAmount = Float.parseFloat(exitRequest.getPaidAmount());
        float discountAmount = Float.parseFloat(exitRequest.getDiscountAmount());
        // Adds a payment only when the platform recorded less than the local total and local paid
        // plus discount equals it exactly. For example, platform 10 total and 2 discount against
        // local 15 total, 12 paid and 3 discount gives a new payment of 5 total and 1 discount.
        if ((totalPrice < totalAmount) && (paidAmount + discountAmount == totalAmount)) {
            log.info("车牌号：{} 在平台记录的总费用为：{}，本地上报的总费用为：{}",
                    exitRequest.getPlateNum(), totalPrice, totalAmount);
            float totalPriceNew = totalAmount - totalPrice;
            float discountPriceNew = discountAmount - discountPrice;
            //最后一次支付时间
            Long lastPayTime = orderSumFeeDto == null ? null : orderSumFeeDto.getLastPayTime();
            saveOrderPay(exitRequest, parkChannel, orderPay, totalPriceNew, discountPriceNew,lastPayTime);
        }

        // 更新出入场表
        OrderCarInfo carInfo = orderCarInfoDao.selectByOrderNum(orderInfoResult.getOrderNum());
        // Stops with code 500 when the order has no car record, so the exit image and channel are
        // never set on a missing row.
        AssertTools.notNull(carInfo, "500", "平台订单数据不完整");
        carInfo.setExitImage(imgFileName);
        carInfo.setExitChannelId(exitRequest.getChannelId());
        carInfo.setExitNo(parkChannel.getInandoutName());
        carInfo.setExitReliability(exitRequest.getReliability());
        orderCarInfoDao.updateById(carInfo);
        log.info("[离场服务-简单版] 更新订单出入表完成，orderId：{}", orderId);

        // 缴费通知
        OrderInfo finalOrderInfoResult = orderInfoResult;
        // The task runs after the method has returned its success, so its outcome does not change
        // the response.
        asyncExecutor.execute(ThreadUtils.wrapTrace(() -> {
            // 平台缴费结果推送
            autopayService.exitNotify(finalOrderInfoResult, parkCode);

            // websocket
            sendWebsocketMessage(exitRequest, parkCode, carInfo, finalOrderInfoResult);

            // 更新离场通道的浮层信息
            if (exitRequest.getChannelId() != null) {
                // Built from park id, channel code and the handled status, and passed to the alarm
                // DAO's update for the exit channel.
                ChannelAlarm channelAlarm = new ChannelAlarm();
                channelAlarm.setParkId(parkId);
                channelAlarm.setChannelCode(exitRequest.getChannelId());
                channelAlarm.setStatus(ChannelAlarm.Status.已处理.getStatus());
                channelAlarmDao.update(channelAlarm);
            }
        }));
        return ObjectResponse.success();
    }

    /**
     * Fills the OrderPay that already carries the park id and order number used for sumFee, so the
     * new payment belongs to the same order.
     */
    private void saveOrderPay(SimpleExitRequest exitRequest, ParkInoutdevice parkInoutdevice,
                              OrderPay orderPay, float totalPriceNew, float discountPriceNew,Long lastPayTime) {
        String tradeNo = CodeTools.GenerateTradeNo();
        orderPay.setTradeNo(tradeNo);
        orderPay.setPayStatus(2);
        orderPay.setIsSync(0);
        orderPay.setTotalPrice(String.valueOf(totalPriceNew));
        // Paid is the difference total minus discount; with the figures above, 5 - 1 gives 4.
        orderPay.setPaidPrice(String.valueOf(totalPriceNew - discountPriceNew));
        orderPay.setDiscountPrice(String.valueOf(discountPriceNew));
        orderPay.setPayTime(exitRequest.getExitTime());
        orderPay.setOrderTime(exitRequest.getExitTime());
        orderPay.setLastPayTime(lastPayTime);
        // Exit time is read as epoch seconds; casting to long before multiplying by 1000 keeps the
        // millisecond value from overflowing int.
        orderPay.setPayDate(new Date((long) exitRequest.getExitTime() * 1000));
        // A request without a pay way is recorded with 1.
        orderPay.setPayWay(exitRequest.getPayWay() == null ? 1 : exitRequest.getPayWay());
        orderPay.setPayChannel(1);
        orderPay.setPayTerminal(parkInoutdevice.getInandoutName());
        orderPayService.addOrderPay(orderPay);
        // Discount is used only for a positive extra discount, and only against the first record
        // selectByOrderNum returns for this order with flag 0; with no record, no discount is
        // applied.
        if (discountPriceNew > 0) {
            List<OrderDiscount> orderDiscounts = orderDiscountDao.selectByOrderNum(orderPay.getOrderNum(), 0);
            if (orderDiscounts!=null && orderDiscounts.size() > 0) {
                OrderDiscount discount_result = orderDiscounts.get(0);
                orderPayService.useDiscount(Double.valueOf(discountPriceNew), exitRequest.getParkId(),tradeNo,
                        exitRequest.getExitTime(), orderPay.getOrderNum(),discount_result);
            }
        }
    }

    /**
     * Publishes the exit as JSON on the Redis channel parkToWebscoket, with record type 2 and the
     * order's service status (2 or 4) as payStatus.
     */
    private void sendWebsocketMessage(SimpleExitRequest exitRequest, String parkCode, OrderCarInfo carInfo, OrderInfo orderInfo) {
        WebsocketPushData websocketPushData = new WebsocketPushData();
        websocketPushData.setRecordType(2);
        // intValue narrows both timestamps to the int fields of the push data.
        websocketPushData.setEnterTime(orderInfo.getEnterTime().intValue());
        websocketPushData.setExitTime(exitRequest.getExitTime().intValue());
        websocketPushData.setType(exitRequest.getType());
        websocketPushData.setCarType(exitRequest.getCarType());
        websocketPushData.setChannelId(exitRequest.getChannelId());
        websocketPushData.setEnterNo(carInfo.getEnterNo());
        websocketPushData.setExitNo(carInfo.getExitNo());
        websocketPushData.setParkCode(parkCode);
        websocketPushData.setPlateNum(exitRequest.getPlateNum());
        websocketPushData.setPlateColor(carInfo.getPlateColor());
        websocketPushData.setTotalPrice(exitRequest.getTotalAmount());
        websocketPushData.setPaidPrice(exitRequest.getPaidAmount());
        websocketPushData.setDiscountPrice(exitRequest.getDiscountAmount());
        websocketPushData.setPayStatus(String.valueOf(orderInfo.getServiceStatus()));
        websocketPushData.setOrderNum(orderInfo.getOrderNum());
        log.info("sendWebsocketMessage  >> {}", parkCode);
        redisTemplate.convertAndSend("parkToWebscoket", JsonUtils.toString(websocketPushData));
    }
}
