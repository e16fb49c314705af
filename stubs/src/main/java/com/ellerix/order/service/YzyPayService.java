package com.ellerix.order.service;

import com.ellerix.order.domain.entity.OrderPay;
import com.ellerix.order.domain.entity.YzyPay;

/** Stand-in for the order service's Yzy package payment service. */
public interface YzyPayService {

    void addYzyPay(YzyPay yzyPay);

    void updatePayByTradeNo(OrderPay orderPay);
}
