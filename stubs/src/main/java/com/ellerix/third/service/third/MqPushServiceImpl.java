package com.ellerix.third.service.third;

import com.ellerix.basics.domain.entity.device.HeartbeatOffline;
import com.ellerix.cloudcenter.domain.request.p2c.HintRequest;
import com.ellerix.cloudcenter.domain.request.p2c.LcdHintRequest;
import com.ellerix.mq.sender.RabbitSender;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.order.domain.entity.OrderPay;
import com.ellerix.order.domain.entity.OrderSonInfo;
import com.ellerix.park.domain.entity.ChannelAlarm;
import com.ellerix.park.domain.entity.park.EnterIdentify;
import com.ellerix.park.domain.entity.park.ExitIdentify;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the third service's MQ push: each push goes through RabbitMQ's default exchange with the method name as routing key.
 */
@Service
public class MqPushServiceImpl implements MqPushService {

    private static final String EXCHANGE = "";

    @Autowired
    private RabbitSender rabbitSender;

    @Override
    public void pushOrderEnter(OrderInfo orderInfo) {
        rabbitSender.sendMessage(EXCHANGE, "pushOrderEnter", orderInfo);
    }

    @Override
    public void pushOrderExit(OrderInfo orderInfo) {
        rabbitSender.sendMessage(EXCHANGE, "pushOrderExit", orderInfo);
    }

    @Override
    public void pushOrderExit(OrderInfo orderInfo, long delayMillis) {
        rabbitSender.sendMessage(EXCHANGE, "pushOrderExit", orderInfo, delayMillis);
    }

    @Override
    public void pushOrderSonEnter(OrderSonInfo orderSonInfo) {
        rabbitSender.sendMessage(EXCHANGE, "pushOrderSonEnter", orderSonInfo);
    }

    @Override
    public void pushOrderPay(OrderPay orderPay) {
        rabbitSender.sendMessage(EXCHANGE, "pushOrderPay", orderPay);
    }

    @Override
    public void pushOrderPaySync(OrderPay orderPay) {
        rabbitSender.sendMessage(EXCHANGE, "pushOrderPaySync", orderPay);
    }

    @Override
    public void pushEnterIdentify(EnterIdentify enterIdentify) {
        rabbitSender.sendMessage(EXCHANGE, "pushEnterIdentify", enterIdentify);
    }

    @Override
    public void pushExitIdentify(ExitIdentify exitIdentify) {
        rabbitSender.sendMessage(EXCHANGE, "pushExitIdentify", exitIdentify);
    }

    @Override
    public void pushChannelAlarm(ChannelAlarm channelAlarm) {
        rabbitSender.sendMessage(EXCHANGE, "pushChannelAlarm", channelAlarm);
    }

    @Override
    public void pushParkFreeSpace(Long parkId) {
        rabbitSender.sendMessage(EXCHANGE, "pushParkFreeSpace", map("parkId", parkId));
    }

    @Override
    public void pushRegionFreeSpace(Long parkId, Long regionId) {
        Map<String, Object> message = map("parkId", parkId);
        message.put("regionId", regionId);
        rabbitSender.sendMessage(EXCHANGE, "pushRegionFreeSpace", message);
    }

    @Override
    public void pushPncCenterOffline(HeartbeatOffline offline) {
        rabbitSender.sendMessage(EXCHANGE, "pushPncCenterOffline", offline);
    }

    @Override
    public void pushPncChargeOffline(HeartbeatOffline offline) {
        rabbitSender.sendMessage(EXCHANGE, "pushPncChargeOffline", offline);
    }

    @Override
    public void pushP2cLedScreen(Long parkId, String serialNumber, HintRequest hintRequest) {
        Map<String, Object> message = map("parkId", parkId);
        message.put("serialNumber", serialNumber);
        message.put("hintRequest", hintRequest);
        rabbitSender.sendMessage(EXCHANGE, "pushP2cLedScreen", message);
    }

    @Override
    public void pushP2cLcdScreen(Long parkId, String serialNumber, LcdHintRequest lcdHintRequest) {
        Map<String, Object> message = map("parkId", parkId);
        message.put("serialNumber", serialNumber);
        message.put("lcdHintRequest", lcdHintRequest);
        rabbitSender.sendMessage(EXCHANGE, "pushP2cLcdScreen", message);
    }

    @Override
    public void pushZsBusyHint(Long parkId, String serialNumber, String messageId, long delayMillis) {
        Map<String, Object> message = map("parkId", parkId);
        message.put("serialNumber", serialNumber);
        message.put("messageId", messageId);
        rabbitSender.sendMessage(EXCHANGE, "pushZsBusyHint", message, delayMillis);
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> message = new HashMap<>();
        message.put(key, value);
        return message;
    }
}
