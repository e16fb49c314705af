/*
 * Turns the money part of an exit report into order records. exitPayDeal writes a paid row for
 * each reported payment whose trade number is not stored yet. handleNotPayOrder writes an arrears
 * row when the total less paid less discount stays above zero. Both methods use the order's park
 * id and order number as the link and share no state.
 */
package com.ellerix.park.service.order.impl;

import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.domain.request.ExitCommonRequest;
import com.ellerix.cloudcenter.domain.request.ExitRequest;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.order.dao.OrderPayDao;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.order.domain.entity.OrderNotpay;
import com.ellerix.order.domain.entity.OrderPay;
import com.ellerix.order.domain.entity.OrderSonInfo;
import com.ellerix.order.service.OrderNotpayService;
import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * What a PNC exit report says about money: the payments taken at the park's lane become the
 * order's payments, and an amount still unpaid on leaving becomes an arrears record.
 */
@Slf4j
@Service
public class ExitPayDealServiceImpl {

    @Autowired
    private OrderPayDao orderPayDao;
    @Autowired
    private OrderNotpayService orderNotpayService;

    /**
     * Records each payment of the report not yet known by its trade number, as paid (status 2).
     */
    public void exitPayDeal(ExitRequest exitRequest, OrderInfo orderInfo, List<OrderSonInfo> orderSonInfos) {
        // orderSonInfos is not read; every payment row is tied to the parent order's number.
        for (ExitCommonRequest.PaidInfo paidInfo : exitRequest.getPaidInfo()) {
            // A trade number that already has a row is skipped, so processing the same report
            // twice adds no duplicate. A payment with no trade number is always inserted.
            if (paidInfo.getTradeNo() != null && orderPayDao.selectByTradeNo(paidInfo.getTradeNo()) != null) {
                continue;
            }
            OrderPay orderPay = new OrderPay();
            orderPay.setParkId(orderInfo.getParkId());
            orderPay.setOrderNum(orderInfo.getOrderNum());
            orderPay.setTradeNo(paidInfo.getTradeNo());
            orderPay.setChannelId(exitRequest.getChannelId());
            orderPay.setPayStatus(2);
            orderPay.setPayWay(paidInfo.getPayWay());
            orderPay.setPayChannel(paidInfo.getPayChannel());
            // Falls back to the exit time when the payment has no time; both are in seconds.
            Long payTime = paidInfo.getPayTime() == null ? exitRequest.getExitTime() : paidInfo.getPayTime();
            orderPay.setPayTime(payTime);
            orderPay.setOrderTime(payTime);
            // Seconds times 1000 gives the milliseconds that Date expects; with no time at all,
            // the current moment is used.
            orderPay.setPayDate(payTime == null ? new Date() : new Date(payTime * 1000));
            // Amounts are stored as decimal strings after NumberUtils parses the reported values.
            orderPay.setTotalPrice(NumberUtils.parseDecimal(paidInfo.getTotalAmount()).toString());
            orderPay.setPaidPrice(NumberUtils.parseDecimal(paidInfo.getPaidAmount()).toString());
            orderPay.setDiscountPrice(NumberUtils.parseDecimal(paidInfo.getDiscountAmount()).toString());
            orderPay.setUserAccount(exitRequest.getOperAccount());
            orderPay.setIsSync(1);
            orderPayDao.insert(orderPay);
            log.info("[端网云离场] 补充支付记录，orderNum：{}，tradeNo：{}", orderInfo.getOrderNum(), paidInfo.getTradeNo());
        }
    }

    /**
     * Leaves an arrears record when the car left with part of its fee unpaid.
     */
    public void handleNotPayOrder(ExitRequest exitRequest, OrderInfo orderInfo, ParkInoutdevice parkChannel, String parkCode) {
        // Example: total 20, paid 12 and discount 3 leave 5 unpaid, so a record is written; with
        // paid 17, 0 is left and nothing is written.
        BigDecimal total = NumberUtils.parseDecimal(exitRequest.getTotalAmount());
        BigDecimal paid = NumberUtils.parseDecimal(exitRequest.getPaidAmount());
        BigDecimal discount = NumberUtils.parseDecimal(exitRequest.getDiscountAmount());
        BigDecimal unpaid = total.subtract(paid).subtract(discount);
        // A zero or negative difference, as with an overpayment, means nothing is owed.
        if (unpaid.compareTo(BigDecimal.ZERO) <= 0) {
            return;
        }
        OrderNotpay orderNotpay = new OrderNotpay();
        orderNotpay.setParkId(orderInfo.getParkId());
        orderNotpay.setOrderNum(orderInfo.getOrderNum());
        // The channel comes from the lane object passed in, while payment rows take the report's
        // channel id.
        orderNotpay.setChannelId(parkChannel.getId());
        orderNotpay.setEnterTime(orderInfo.getEnterTime());
        orderNotpay.setExitTime(exitRequest.getExitTime());
        orderNotpay.setTotalPrice(total);
        orderNotpay.setPaidPrice(paid);
        orderNotpay.setDiscountPrice(discount);
        // The unpaid amount itself is not stored, only the three amounts it comes from;
        // addOrderNotpay sets the status before saving.
        orderNotpayService.addOrderNotpay(orderNotpay);
        log.info("[端网云离场] 欠费离场，parkCode：{}，orderNum：{}，欠费：{}", parkCode, orderInfo.getOrderNum(), unpaid);
    }
}
