package com.ellerix.third.service.third;

import com.ellerix.basics.domain.entity.device.HeartbeatOffline;
import com.ellerix.cloudcenter.domain.request.p2c.HintRequest;
import com.ellerix.cloudcenter.domain.request.p2c.LcdHintRequest;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.order.domain.entity.OrderPay;
import com.ellerix.order.domain.entity.OrderSonInfo;
import com.ellerix.park.domain.entity.ChannelAlarm;
import com.ellerix.park.domain.entity.park.EnterIdentify;
import com.ellerix.park.domain.entity.park.ExitIdentify;

/** Stand-in for the third service's MQ push of park events to the platform. */
public interface MqPushService {

    void pushOrderEnter(OrderInfo orderInfo);

    void pushOrderExit(OrderInfo orderInfo);

    void pushOrderExit(OrderInfo orderInfo, long delayMillis);

    void pushOrderSonEnter(OrderSonInfo orderSonInfo);

    void pushOrderPay(OrderPay orderPay);

    void pushOrderPaySync(OrderPay orderPay);

    void pushEnterIdentify(EnterIdentify enterIdentify);

    void pushExitIdentify(ExitIdentify exitIdentify);

    void pushChannelAlarm(ChannelAlarm channelAlarm);

    void pushParkFreeSpace(Long parkId);

    void pushRegionFreeSpace(Long parkId, Long regionId);

    void pushPncCenterOffline(HeartbeatOffline offline);

    void pushPncChargeOffline(HeartbeatOffline offline);

    void pushP2cLedScreen(Long parkId, String serialNumber, HintRequest hintRequest);

    void pushP2cLcdScreen(Long parkId, String serialNumber, LcdHintRequest lcdHintRequest);

    void pushZsBusyHint(Long parkId, String serialNumber, String messageId, long delayMillis);
}
