/*
 * Turns a suspected follow-car event for an order into an unpaid-fee record. handle first sets a
 * 30-second Redis key per order so that repeats of one event source are dropped. It then gets a
 * mark result: a fixed 1 for EVENT_SOURCE_FULL_HXZX events, and otherwise the reply of the
 * notpay-car downlink. A result of 0 deletes the order's open unpaid record, and for parks whose
 * dataCollection is 2 it sends a delete downlink, storing a SendInfo row if that send fails. Any
 * other result creates the unpaid record or rewrites it with the event's price and exit time.
 */
package com.ellerix.park.service.report;

import com.alibaba.fastjson2.JSON;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.park.service.park.impl.ParkServiceImpl;
import com.ellerix.cloudcenter.api.third.SendInfoService;
import com.ellerix.cloudcenter.domain.enumeration.DownServiceEnum;
import com.ellerix.cloudcenter.domain.request.mor.BackEventRequest;
import com.ellerix.cloudcenter.domain.request.mor.NotpayCarRequest;
import com.ellerix.cloudcenter.domain.vo.ApplyCarVideoVo;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.order.domain.entity.OrderNotpay;
import com.ellerix.order.service.OrderNotpayService;
import com.ellerix.park.service.down.mor.impl.MorNotpayCarServiceImpl;
import com.ellerix.park.service.down.pnc.impl.DelNotPayRecordServiceImpl;
import com.ellerix.third.domain.entity.third.SendInfo;

import java.math.BigDecimal;
import java.time.Duration;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

@Component
public class FollowCarReportService {
    private static final Logger log = LoggerFactory.getLogger(FollowCarReportService.class);

    @Resource
    private MorNotpayCarServiceImpl notpayCarService;
    @Resource
    private OrderNotpayService orderNotpayService;
    @Resource
    private ParkServiceImpl parkService;
    @Resource
    private SendInfoService sendInfoService;
    @Resource
    private DelNotPayRecordServiceImpl delNotPayRecordService;
    @Resource
    private StringRedisTemplate stringRedisTemplate;

    public boolean handle(ApplyCarVideoVo vo, OrderInfo orderInfo) {
        String orderNum = vo.getOrderNum();
        // The key uses orderInfo's order number, while the lookups and the log below use the order
        // number from vo.
        String lastKey = "mor:follow:last:" + orderInfo.getOrderNum();
        String cacheVal = JSON.toJSONString(vo);
        // The key holds the event's JSON for 30 seconds. It is not deleted here, so it lapses only
        // when that time runs out.
        Boolean lock = stringRedisTemplate.opsForValue().setIfAbsent(lastKey, cacheVal, Duration.ofSeconds(30L));
        // Only events whose source equals BackEventRequest.EVENT_SOURCE_FULL_HXZX are dropped
        // while the key exists. Events from other sources go on even when an earlier event holds
        // the key. A null result from setIfAbsent counts as the key being held.
        if (!Boolean.TRUE.equals(lock) && BackEventRequest.EVENT_SOURCE_FULL_HXZX.equals(vo.getEventSource())) {
            log.warn("[跟车事件上报] 事件正在处理 | {}", cacheVal);
            return false;
        }

        ObjectResponse<Integer> notpayCarMarkResp = null;
        // For this source the mark is taken as 1 without calling the device, so the event goes
        // straight to the unpaid-record path.
        if (ApplyCarVideoVo.EVENT_SOURCE_FULL_HXZX.equals(vo.getEventSource())) {
            notpayCarMarkResp = ObjectResponse.success(1);
        } else {
            NotpayCarRequest notpayCarRequest = new NotpayCarRequest();
            notpayCarRequest.setPlateNum(vo.getPlateNum());
            notpayCarRequest.setRecTime(vo.getRecTime());
            notpayCarRequest.setVideoId(vo.getVideoId());
            // The park device is asked to mark the plate, using its sn, the order number and the
            // park id. The data in its reply decides the path taken below.
            notpayCarMarkResp = notpayCarService.send(vo.getSn(), vo.getOrderNum(), vo.getParkId(), notpayCarRequest);
        }
        log.info("[标记疑似跟车] orderNum[{}], response[{}]", orderNum, notpayCarMarkResp);
        // A failed mark ends handling with false before any unpaid record is read or changed.
        if (!ObjectResponse.isSuccess(notpayCarMarkResp)) {
            return false;
        }

        // Only records with status 1 are matched. With a single argument, MyBatis-Plus getOne
        // throws when several rows match.
        OrderNotpay orderNotpay = orderNotpayService.getOne(Wrappers.lambdaQuery(OrderNotpay.class)
                .eq(OrderNotpay::getOrderNum, orderNum)
                .eq(OrderNotpay::getStatus, 1)
        );
        // 1 标记成功, 0 非跟车
        if (notpayCarMarkResp.getData() == 0) {
            if (orderNotpay != null) {
                log.info("删除当前订单的上次跟车欠费记录, orderNotpay[{}]", orderNotpay);
                orderNotpayService.deleteByOrderNum(orderNotpay.getOrderNum());
            }
            // The delete downlink to the park is sent only for events that are not from
            // EVENT_SOURCE_FULL_HXZX.
            if (!ApplyCarVideoVo.EVENT_SOURCE_FULL_HXZX.equals(vo.getEventSource())) {
                ObjectResponse<ParkConfig> configObjectResponse = parkService.getParkConfig(orderInfo.getParkId());
                if (configObjectResponse.getData() != null &&
                        configObjectResponse.getData().getDataCollection() == 2) {
                    ObjectResponse<Void> response = delNotPayRecordService.sendDelMessage(orderInfo.getLocalOrderNum(), orderInfo.getParkId());
                    if (!ObjectResponse.isSuccess(response)) {
                        // A failed send is stored as a SendInfo row of level 2 that carries the
                        // order id and the local order number, with a send count of 0 and a next
                        // fire time of 0.
                        SendInfo sendInfo = new SendInfo();
                        sendInfo.setParkId(orderInfo.getParkId());
                        sendInfo.setLevel(2);
                        sendInfo.setServiceType(DownServiceEnum.欠费记录删除.getServiceType());
                        sendInfo.setServiceId(orderInfo.getId());
                        sendInfo.setInclude(orderInfo.getLocalOrderNum());
                        sendInfo.setSendNum(0);
                        sendInfo.setNextFireTime(0);
                        sendInfoService.insert(sendInfo);
                    }
                }
            }
            // This path returns false even when the delete succeeded, because no unpaid record was
            // written.
            return false;
        }

        String videoId = vo.getVideoId();
        Long channelId = vo.getChannelId();
        // 标记跟车后的欠费
        BigDecimal notPayPrice = vo.getNotPayPrice();
        if (orderNotpay != null) {
            // A matching exit time means this event was already applied. EVENT_SOURCE_FULL_HXZX
            // events never rewrite an existing record.
            if (vo.getRecTime().equals(orderNotpay.getExitTime()) ||
                    ApplyCarVideoVo.EVENT_SOURCE_FULL_HXZX.equals(vo.getEventSource())) {
                log.info("[标记疑似跟车] 已处理过欠费[{}]", orderNotpay);
                return false;
            }

            // 重新标记
            log.info("[标记疑似跟车] 更新欠费订单, 订单[{}], 原欠费金额[{}], 最新欠费[{}]", orderNum,
                    orderNotpay.getPaidPrice(), notPayPrice);

            // Only the id and the changed fields are set. The total becomes the new price and the
            // paid amount is reset: for example, a total of 10.00 with 5.00 paid becomes a total
            // of 12.00 with 0 paid.
            OrderNotpay orderNotPayUpdate = new OrderNotpay();
            orderNotPayUpdate.setId(orderNotpay.getId());
            orderNotPayUpdate.setTotalPrice(notPayPrice);
            orderNotPayUpdate.setPaidPrice(BigDecimal.ZERO);
            orderNotPayUpdate.setLastPayTime(vo.getLastPayTime());
            orderNotPayUpdate.setExitTime(vo.getRecTime());

            orderNotPayUpdate.setChannelId(channelId);
            orderNotPayUpdate.setVideoId(videoId);
            orderNotpayService.updateById(orderNotPayUpdate);
        } else {
            orderNotpay = new OrderNotpay();
            // Properties with matching names are copied from vo first. The prices and times set
            // below then override them.
            BeanUtils.copyProperties(vo, orderNotpay);
            orderNotpay.setTotalPrice(notPayPrice);
            orderNotpay.setPaidPrice(BigDecimal.ZERO);
            orderNotpay.setDiscountPrice(BigDecimal.ZERO);
            // The order's enter time is kept only when its noneEnterFlag maps to 0. Otherwise the
            // enter time is left null.
            orderNotpay.setEnterTime(NumberUtils.toPrimitive(orderInfo.getNoneEnterFlag()) == 0 ?
                    orderInfo.getEnterTime() : null);
            orderNotpay.setExitTime(vo.getRecTime());
            orderNotpay.setLastPayTime(vo.getLastPayTime());

            orderNotpay.setChannelId(channelId);
            orderNotpay.setVideoId(videoId);
            orderNotpayService.addOrderNotpay(orderNotpay);
        }
        // true is returned only here, after an unpaid record was added or updated.
        return true;
    }
}
