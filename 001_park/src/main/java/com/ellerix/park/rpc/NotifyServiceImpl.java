/*
 * Handles asynchronous payment notifications. payNotify validates the request, locks on the trade
 * number, parses the extra-info JSON into PayTo, and dispatches on its business type to the order,
 * monthly card, VIP, merchant recharge or card-opening service. Parking payments go through
 * currentParkOrderHandle. It loads the payment record by trade number, ignores records already
 * paid, clears two Redis keys, marks the record paid and queues openAndUpdate on a thread pool.
 * openAndUpdate optionally registers an offline exit, then sends a prepayment downlink and an exit
 * command. It waits up to 4000 ms for each asynchronous result and marks a matching no-plate
 * record as exited when the exit succeeds.
 */
package com.ellerix.park.rpc;

import cn.hutool.core.bean.BeanUtil;

import com.alibaba.fastjson.TypeReference;
import com.ellerix.cloudcenter.api.INotifyService;
import com.ellerix.cloudcenter.api.ManageService;
import com.ellerix.cloudcenter.api.catched.NoplateRecordService;
import com.ellerix.cloudcenter.api.discount.MerchantUserService;
import com.ellerix.cloudcenter.api.month.MonthCarService;
import com.ellerix.cloudcenter.api.order.OrderPayService;
import com.ellerix.cloudcenter.api.parkvip.IParkVipService;
import com.ellerix.cloudcenter.domain.enumeration.DownServiceEnum;
import com.ellerix.cloudcenter.domain.pay.BizType;
import com.ellerix.cloudcenter.domain.pay.MerchantRechargeDto;
import com.ellerix.cloudcenter.domain.pay.MonthOpenCardDto;
import com.ellerix.cloudcenter.domain.pay.MonthPayInfo;
import com.ellerix.cloudcenter.domain.pay.NoplateRecordStatus;
import com.ellerix.cloudcenter.domain.pay.NoplateRecordType;
import com.ellerix.cloudcenter.domain.pay.Notification4PayRequest;
import com.ellerix.cloudcenter.domain.pay.OpenParkVipDto;
import com.ellerix.cloudcenter.domain.pay.PayTo;
import com.ellerix.cloudcenter.domain.request.MonthPayRequest;
import com.ellerix.cloudcenter.domain.request.NoplateExitRequest;
import com.ellerix.cloudcenter.domain.request.OfflineExitRequest;
import com.ellerix.common.domain.AsyncNotifyInterface;
import com.ellerix.common.domain.SendRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.thread.ThreadUtils;
import com.ellerix.common.utils.JsonUtils;
import com.ellerix.order.domain.entity.OrderPay;
import com.ellerix.order.service.YzyPayService;
import com.ellerix.park.domain.entity.catched.NoplateRecord;
import com.ellerix.park.service.down.NoplateExitServiceImpl;
import com.ellerix.park.service.impl.DownSendServiceImpl;
import com.ellerix.redis.lock.RedissonDistributedLock;
import com.ellerix.third.utils.RedisUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

/**
 * Spring service bean; every collaborator is field-injected, so the class has no constructor logic
 * and no state of its own beyond these references.
 */
@Service
public class NotifyServiceImpl implements INotifyService {

    private static final Logger log = LoggerFactory.getLogger(NotifyServiceImpl.class);

    @Autowired
    private OrderPayService orderPayService;
    @Autowired
    private MonthCarService monthCarService;
    @Autowired
    private StringRedisTemplate redisTemplate;

    @Autowired
    private ManageService manageService;
    @Autowired
    private NoplateExitServiceImpl noplateExitService;
    @Autowired
    private NoplateRecordService noplateRecordService;
    @Autowired
    private IParkVipService parkVipService;
    @Autowired
    private ThreadPoolExecutor asyncMethodExecutor;

    @Autowired
    private MerchantUserService merchantUserService;

    @Autowired
    private DownSendServiceImpl downSendService;

    @Autowired
    private RedisUtils redisUtils;

    @Autowired
    private RedissonDistributedLock redissonDistributedLock;

    @Autowired
    private YzyPayService yzyPayService;

    /**
     * A null request or blank trade number fails with code 400 before any lock is taken. All later
     * work runs inside the callback under the key "LOCK:PAY:" plus the trade number, so two
     * notifications for one trade use the same lock key.
     */
    @Override
    public ObjectResponse<Void> payNotify(Notification4PayRequest bizContent) {
        try {
            log.info("[支付异步通知] 参数[{}]", bizContent);
            if (bizContent == null) {
                return ObjectResponse.failed("400");
            }
            if (StringUtils.isBlank(bizContent.getTradeNo())) {
                return ObjectResponse.failed("400", "交易流水号不能为空");
            }
            return redissonDistributedLock.locked(() -> {
                // PayTo is parsed here mainly to read the business type; most branches below parse
                // the same extra-info JSON again into their own DTO. A null parse result fails
                // with 400.
                PayTo payTo = JsonUtils.parseObject(bizContent.getExtraInfo(), PayTo.class);
                if (payTo == null) {
                    return ObjectResponse.failed("400", "缺少额外数据包参数");
                }

                if (payTo.getBizType() == BizType.PARK_PAY.getBizType()) {
                    payTo.setOutTradeNo(bizContent.getOutTradeNo());
                    // A null exType or exType 2 runs the full order-payment handling. Any other
                    // exType only settles the not-paid details and returns success without
                    // touching the payment record. In the full path, finishPayNotPay still runs
                    // when currentParkOrderHandle returns a failure, because that response is only
                    // returned afterwards.
                    if (payTo.getExType() == null || payTo.getExType() == 2) {
                        ObjectResponse<Void> orderPayResponse = currentParkOrderHandle(bizContent, payTo);
                        if (CollectionUtils.isNotEmpty(payTo.getNotPayDetails())) {
                            orderPayService.finishPayNotPay(payTo);
                        }
                        return orderPayResponse;
                    }
                    if (CollectionUtils.isNotEmpty(payTo.getNotPayDetails())) {
                        orderPayService.finishPayNotPay(payTo);
                    }
                    return ObjectResponse.success();
                } else if (payTo.getBizType() == BizType.MONTH_PAY.getBizType()) {
                    // The monthly payment request takes its fields from the parsed MonthPayInfo.
                    // Trade numbers and pay time are then overwritten from the notification. The
                    // service result is only logged; success is returned either way.
                    MonthPayInfo monthPayInfo = JsonUtils.parseObject(bizContent.getExtraInfo(), MonthPayInfo.class);
                    MonthPayRequest monthPayRequest = new MonthPayRequest();
                    BeanUtil.copyProperties(monthPayInfo, monthPayRequest);
                    monthPayRequest.setTradeNo(bizContent.getTradeNo());
                    monthPayRequest.setOutTradeNo(bizContent.getOutTradeNo());
                    monthPayRequest.setPayTime(bizContent.getPayTime());
                    ObjectResponse<Void> response = monthCarService.finishMonthPay(monthPayRequest);
                    log.info("[月卡续费异步通知] 参数[{}], 返回[{}]", monthPayRequest, JsonUtils.toString(response));
                    return ObjectResponse.success();
                } else if (payTo.getBizType() == BizType.PARK_VIP_PAY.getBizType()) {
                    OpenParkVipDto openParkVipDto = JsonUtils.parseObject(bizContent.getExtraInfo(), OpenParkVipDto.class);
                    // The VIP result is logged but not propagated, so the notifier always sees
                    // success for this type.
                    ObjectResponse<Void> voidObjectResponse = parkVipService.openVip(openParkVipDto);
                    log.info("[车场开通VIP]请求[{}]|返回[{}]", openParkVipDto, voidObjectResponse);
                    return ObjectResponse.success();
                } else if (payTo.getBizType() == BizType.DISCOUNT_PAY.getBizType()) {
                    String outTradeNo = bizContent.getOutTradeNo();
                    MerchantRechargeDto merchantRechargeDto = JsonUtils.parseObject(bizContent.getExtraInfo(), MerchantRechargeDto.class);
                    // The external trade number from the notification replaces whatever the extra
                    // info carried before the recharge is finished.
                    merchantRechargeDto.setOutTradeNo(outTradeNo);
                    ObjectResponse<Void> voidObjectResponse = merchantUserService.finishRecharge(merchantRechargeDto);
                    log.info("[车场商户充值]请求[{}]|返回[{}]", merchantRechargeDto, voidObjectResponse);
                    return ObjectResponse.success();
                } else if (payTo.getBizType() == BizType.MONTH_OPEN_PAY.getBizType()) {
                    MonthOpenCardDto monthOpenCardDto = JsonUtils.parseObject(bizContent.getExtraInfo(), MonthOpenCardDto.class);
                    // Out trade number and pay time come from the notification. As in the other
                    // non-parking branches, the card-opening result is logged and success is
                    // returned.
                    monthOpenCardDto.setOutTradeNo(bizContent.getOutTradeNo());
                    monthOpenCardDto.setPayTime(bizContent.getPayTime());
                    ObjectResponse<Object> objectObjectResponse = monthCarService.openCard(monthOpenCardDto, Boolean.FALSE);
                    log.info("[月卡开卡]请求[{}]|返回[{}]", monthOpenCardDto, objectObjectResponse);
                    return ObjectResponse.success();
                } else {
                    // Any business type not matched above fails with 402, and the type is echoed
                    // in the message.
                    return ObjectResponse.failed("402", "无法处理的业务类型[" + payTo.getBizType() + "]");
                }
            }, "LOCK:PAY:" + bizContent.getTradeNo());
        } catch (Exception e) {
            // Any exception raised inside or around the lock callback is logged with the trade
            // number and turned into a generic failure.
            log.error("[异步通知异常] tradeNo {}", bizContent.getTradeNo(), e);
            return ObjectResponse.failed();
        }
    }

    /**
     * A failed lookup passes the lookup's own code and message back to the notifier unchanged.
     */
    private ObjectResponse<Void> currentParkOrderHandle(Notification4PayRequest bizContent, PayTo payTo) {
        OrderPay orderPay = new OrderPay();
        orderPay.setTradeNo(bizContent.getTradeNo());
        ObjectResponse<OrderPay> orderPayResponse = orderPayService.findOne(orderPay);
        if (!ObjectResponse.isSuccess(orderPayResponse)) {
            log.info("[停车费异步通知] 未查找到交易流水, tradeNo[{}], 返回[{}]", bizContent.getTradeNo(), orderPayResponse);
            return ObjectResponse.failed(orderPayResponse.getCode(), orderPayResponse.getMsg());
        }
        OrderPay data = orderPayResponse.getData();
        // Pay status 2 counts as already paid. The repeat notification returns success without
        // re-running finish, the Redis cleanup or the gate steps.
        if (data.getPayStatus() == 2) {
            log.info("[停车费异步通知] 重复通知不处理, 直接返回, tradeNo[{}]", bizContent.getTradeNo());
            return ObjectResponse.success();
        }

        // The keys are built by plain concatenation; for example, park P1 and order 100 give
        // "PAY_LOCK_P1100". They are deleted before the finish call, so they are gone even if
        // finishing then fails.
        redisTemplate.delete(Arrays.asList("PAY_LOCK_" + payTo.getParkCode() + data.getOrderNum(),
            "PAY_USER_" + payTo.getUnionId()));

        // The notification's external trade number is stored as the third-party trade number on
        // the record.
        data.setPayTime(bizContent.getPayTime());
        data.setBankOrderId(bizContent.getBankOrderId());
        data.setThirdTradeNo(bizContent.getOutTradeNo());
        ObjectResponse<Integer> objectResponse = orderPayService
                .finishPayAndDiscount(data, payTo.getParkCode(), payTo.getChannelId());
        log.info("[停车费异步通知] 修改订单支付状态为已支付,参数[{}],响应[{}]", data, JsonUtils.toString(objectResponse));
        // The gate task and the YZY update below are reached only if this check returns normally.
        ObjectResponse.notError(objectResponse, "修改支付和优惠状态失败");
        // openAndUpdate runs on the pool with the trace context wrapped in. The notification
        // response therefore does not wait the up to 8 seconds the exit steps can take.
        asyncMethodExecutor.execute(ThreadUtils.wrapTrace(()->openAndUpdate(bizContent, data)));
        // When withYzy is set, the pay way from PayTo is copied onto the record before it is
        // updated by trade number.
        if (payTo.isWithYzy()) {
            data.setPayWay(payTo.getPayWay());
            yzyPayService.updatePayByTradeNo(data);
        }
        return ObjectResponse.success();
    }

    /**
     * The extra info is parsed again from the notification. Without a channel ID nothing is sent
     * at all, neither the offline exit, the prepayment nor the exit command.
     */
    private void openAndUpdate(Notification4PayRequest notification4PayRequest, OrderPay data) {
        PayTo payTo = JsonUtils.parseObject(notification4PayRequest.getExtraInfo(), PayTo.class);
        if (payTo == null || StringUtils.isBlank(payTo.getChannelId())) {
            return;
        }

        // 登记出场
        if (Boolean.TRUE.equals(payTo.getIsOffline())) {
            // For offline payments an exit is registered with the manage service. Its response is
            // only logged, and the steps below run whatever it returns.
            OfflineExitRequest offlineExitRequest = new OfflineExitRequest();
            offlineExitRequest.setOrderNum(payTo.getOrderNum());
            offlineExitRequest.setPlateNum(payTo.getPlateNum());
            offlineExitRequest.setParkCode(payTo.getParkCode());
            offlineExitRequest.setAisleCode(payTo.getChannelId());
            ObjectResponse<Void> mapObjectResponse = manageService.offLineExit(offlineExitRequest);
            log.info("[登记出场] 参数[{}], 响应[{}]", offlineExitRequest, mapObjectResponse);
        }

        // The exit time is in epoch seconds, for example 1700000000123 ms becomes 1700000000.
        NoplateExitRequest noplateExitRequest = new NoplateExitRequest();
        noplateExitRequest.setParkCode(payTo.getParkCode());
        noplateExitRequest.setChannelId(payTo.getChannelId());
        noplateExitRequest.setPlateNum(payTo.getPlateNum());
        noplateExitRequest.setExitTime(System.currentTimeMillis() / 1000);
        noplateExitRequest.setOrderNum(payTo.getOrderNum());
        noplateExitRequest.setTopic(AsyncNotifyInterface.getTopic());
        // The prepayment downlink names the payment record's own ID as its service ID and the
        // record's park ID as its target.
        SendRequest sendRequest = new SendRequest();
        sendRequest.setParkId(data.getParkId());
        sendRequest.setServiceId(data.getId());
        sendRequest.setServiceType(DownServiceEnum.预缴费.getServiceType());
        sendRequest.setTopic(AsyncNotifyInterface.getTopic());
        ObjectResponse<?> send = downSendService.send(sendRequest);
        // 12002 表示异步下发，按消息ID等待结果
        if ("12002".equals(send.getCode())) {
            // The message field carries the message ID. The result is read back from Redis under
            // the key derived from that ID, with a 4000 ms limit, and replaces the original
            // response.
            String messageId = send.getMsg();
            send = AsyncNotifyInterface.wait(messageId, 4000L, () -> redisUtils
                    .get(AsyncNotifyInterface.getMessageKey(messageId), new TypeReference<ObjectResponse<Void>>() {}));
        }

        log.info("[出口支付结果通知] 下发预缴费,参数[{}],返回[{}]", sendRequest, send);

        // The exit command is sent after the prepayment whatever that downlink returned.
        ObjectResponse<Void> objectResponse = noplateExitService.noplateExit(noplateExitRequest);
        log.info("[出口支付结果通知] 下发开闸,参数[{}],响应[{}]", JsonUtils.toString(noplateExitRequest), JsonUtils.toString(objectResponse));
        // The same asynchronous handling as for the prepayment: a 12002 reply is replaced by the
        // result stored under its message ID.
        if ("12002".equals(objectResponse.getCode())) {
            String messageId = objectResponse.getMsg();
            objectResponse = AsyncNotifyInterface.wait(messageId, 4000L, () -> redisUtils
                    .get(AsyncNotifyInterface.getMessageKey(messageId), new TypeReference<ObjectResponse<Void>>() {}));
        }
        // Only a successful exit for a 无牌车 type changes records. The match object is built from
        // the payer's union ID, plate and park with status 已入场. The update object sets 已出场, the
        // current time and the exit channel.
        if (ObjectResponse.isSuccess(objectResponse) && NoplateRecordType.无牌车.getType().equals(payTo.getType())) {
            NoplateRecord noplateRecord = new NoplateRecord();
            noplateRecord.setUnionId(payTo.getUnionId());
            noplateRecord.setPlateNum(payTo.getPlateNum());
            noplateRecord.setParkCode(payTo.getParkCode());
            noplateRecord.setStatus(NoplateRecordStatus.已入场.getStatus());
            noplateRecord.setType(NoplateRecordType.无牌车.getType());
            NoplateRecord noplateRecordUpdate = new NoplateRecord();
            noplateRecordUpdate.setStatus(NoplateRecordStatus.已出场.getStatus());
            noplateRecordUpdate.setExitTime(new Date());
            noplateRecordUpdate.setExitChannelId(payTo.getChannelId());
            noplateRecordService.update(noplateRecordUpdate, noplateRecord);
        }
    }
}
