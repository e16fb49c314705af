/*
 * Processes a turn-back event reported by an entry or exit device. It matches the event to an
 * order and handles repeats through a per-order Redis key. It then saves a back record, tags the
 * order, schedules a delayed video request, caches the record and clears the matching channel
 * cache. The key "mor:back:last:<orderNum>" holds the first event seen in a window of
 * aisleExceptionExitTime plus 5 seconds. Later events in that window look up the back record by
 * the stored event's ID and update it when found. For exit devices the order may also be set back
 * to service status 1, with a modify record, and the database steps of one call run in one
 * transaction rolled back on any exception.
 */
package com.ellerix.park.service.report.mor.impl;

import com.alibaba.fastjson2.JSON;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.constants.DataCommonConstants;
import com.ellerix.cloudcenter.domain.enumeration.DownServiceEnum;
import com.ellerix.cloudcenter.domain.request.CarEnterRequest;
import com.ellerix.cloudcenter.domain.request.CarExitRequest;
import com.ellerix.cloudcenter.domain.request.mor.BackEventRequest;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.cloudcenter.domain.vo.ApplyCarVideoVo;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.domain.request.P2cBaseRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.utils.DateTools;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.common.utils.UUIDTools;
import com.ellerix.mq.sender.RabbitSender;
import com.ellerix.order.dao.OrderModifyRecordDao;
import com.ellerix.order.domain.entity.OrderBack;
import com.ellerix.order.domain.entity.OrderCarInfo;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.order.domain.entity.OrderModifyRecord;
import com.ellerix.order.domain.entity.OrderTags;
import com.ellerix.order.service.OrderNotpayService;
import com.ellerix.order.service.impl.OrderBackServiceImpl;
import com.ellerix.order.service.impl.OrderCarInfoServiceImpl;
import com.ellerix.order.service.impl.OrderTagsServiceImpl;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.park.service.AbstractService;
import com.ellerix.park.service.order.impl.OrderServiceImpl;
import com.ellerix.park.service.report.CallService;
import com.ellerix.third.dao.send.SendinfoDao;
import com.ellerix.third.domain.entity.third.SendInfo;
import com.ellerix.third.utils.RedisUtils;

import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@RefreshScope
public class MorBackEventServiceImpl extends AbstractService implements CallService<BackEventRequest, String> {

    private static final Logger log = LoggerFactory.getLogger(MorBackEventServiceImpl.class);

    @Resource
    private OrderServiceImpl orderService;

    @Resource
    private OrderCarInfoServiceImpl orderCarInfoService;

    @Resource
    private OrderBackServiceImpl orderBackService;

    @Resource
    private OrderTagsServiceImpl orderTagsService;

    @Resource
    private RabbitSender rabbitSender;

    @Resource
    private RedisUtils redisUtils;

    @Resource
    private CacheHandle cacheHandle;

    @Resource
    private OrderModifyRecordDao orderModifyRecordDao;

    @Resource
    private SendinfoDao sendinfoDao;

    @Resource
    private ParkService parkService;

    @Resource
    private OrderNotpayService orderNotpayService;

    /**
     * Delay in seconds, default 30, before the video request is delivered; getApplyCarVideo
     * multiplies it by 1000, so the default becomes a 30000 ms delay.
     */
    @Value("${aisle.applyCarVideo.time:30}")
    private Integer aisleApplyCarVideoTime;

    /**
     * Window in seconds, default 600; plus 5 it is the expiry of both per-order Redis keys, so
     * events for one order within about 605 seconds of the first count as repeats.
     */
    @Value("${aisle.exceptionExit.time:600}")
    private Integer aisleExceptionExitTime;

    @Resource
    private StringRedisTemplate stringRedisTemplate;

    /**
     * Replies with success in every path that returns normally: null data when no order matches or
     * a repeat is dropped, otherwise the event ID, which may be one generated here.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public P2cBaseResponse<String> execute(TokenDeviceVo deviceInfo, P2cBaseRequest<BackEventRequest> baseRequest) {
        // 获取业务参数
        BackEventRequest backEventRequest = baseRequest.getBizContent();
        // 数据校验
        this.verifyParams(backEventRequest);

        // A missing order is not an error; nothing is written, not even the dedup key.
        OrderInfo orderInfo = this.getOrderInfo(backEventRequest, deviceInfo);
        if (orderInfo == null) {
            log.warn("[折返事件上报] 未匹配到订单, [{}]", backEventRequest);
            return P2cBaseResponse.success(baseRequest, null);
        }

        // The ID is filled in before the event is serialized below, so the cached JSON and the
        // saved back record carry the same ID.
        if (StringUtils.isBlank(backEventRequest.getEventId())) {
            backEventRequest.setEventId(UUIDTools.getUuid());
        }
        String lastKey = "mor:back:last:" + orderInfo.getOrderNum();
        String cacheVal = JSON.toJSONString(backEventRequest);
        BackEventRequest lastEvent = null;
        // setIfAbsent makes the first event for this order own the key; when it succeeds,
        // lastEvent stays null and saveOrderBack inserts a new row.
        Boolean lock = stringRedisTemplate.opsForValue().setIfAbsent(lastKey, cacheVal, Duration.ofSeconds(aisleExceptionExitTime + 5));
        // The key already exists, so this is a repeat within the window. Events from the full HXZX
        // source are dropped outright. Others read the stored event so saveOrderBack looks up the
        // back record by that event's ID; if the key has expired meanwhile or is blank, the
        // current event is used instead.
        if (!Boolean.TRUE.equals(lock)) {
            if (BackEventRequest.EVENT_SOURCE_FULL_HXZX.equals(backEventRequest.getEventSource())) {
                // 该事件来源的重复折返事件直接忽略
                log.warn("[折返事件上报] 事件正在处理 | {} | {}", backEventRequest, cacheVal);
                return P2cBaseResponse.success(baseRequest, null);
            }
            lastEvent = Optional.ofNullable(stringRedisTemplate.opsForValue().get(lastKey))
                    .filter(StringUtils::isNotBlank)
                    .map(lastCache -> JSON.parseObject(lastCache, BackEventRequest.class))
                    .orElse(backEventRequest);
        }

        // Only type 1 takes the entry branch; every other value is handled as an exit.
        if (deviceInfo.getInandoutType() == 1) {        // 入口

            // 保存折返记录
            OrderBack orderBack = this.saveOrderBack(orderInfo, backEventRequest, deviceInfo, lastEvent);

            // 订单标签
            this.orderTags(orderInfo);

            // 获取视频
            this.getApplyCarVideo(deviceInfo, orderInfo, backEventRequest, orderBack);

            // Kept for the same expiry value as the dedup key.
            redisUtils.set("mor:back:" + orderInfo.getOrderNum(), orderBack, aisleExceptionExitTime + 5);

            // 清除入场通道缓存
            this.updateEnterChannelCache(deviceInfo, orderInfo, orderBack);

            // The modify record is written with the order as read before the update, so it stores
            // before 1 and after 3, and no push is queued because isPnc is passed as false.
            if (BackEventRequest.EVENT_SOURCE_FULL_HXZX.equals(backEventRequest.getEventSource())
                    && 1 == orderInfo.getServiceStatus()) {
                // 该事件来源的在场订单，服务状态改为3
                orderService.lambdaUpdate().set(OrderInfo::getServiceStatus, 3).eq(OrderInfo::getId, orderInfo.getId()).update();
                this.insertOrderModifyRecord(orderInfo, 3, false);
            }

        } else {        // 出口
            // Uses the event's rec time, or the current time when it is null. Example: exit time
            // 1000 and rec time 2300 give 1300, which is over 1200, so the call ends with the
            // event ID and writes nothing, while the dedup key set above stays until it expires.
            if (2 == orderInfo.getServiceStatus()) {
                // 离场超过20分钟视为未匹配
                if (NumberUtils.toPrimitive(backEventRequest.getRecTime(), DateTools.unixTimestamp()) - orderInfo.getExitTime() > 1200L) {
                    log.warn("[折返事件上报] 上次订单离场超过了20分钟, 未匹配到订单, [{}]", backEventRequest);
                    return P2cBaseResponse.success(baseRequest, backEventRequest.getEventId());
                }
            }

            ObjectResponse<ParkConfig> parkConfigResp = parkService.getParkConfig(orderInfo.getParkId());
            // isPnc is false when the config has no data. The reset runs before saveOrderBack, but
            // orderInfo in memory is not reloaded. So the back record still copies the old exit
            // time, and the modify record stores the old status as before and 1 as after; a
            // SendInfo push is queued only when isPnc is true.
            boolean isPnc = parkConfigResp.getData() != null && parkConfigResp.getData().getDataCollection() == 2;

            // 数据采集方式为2，或订单不是在场状态
            if (isPnc || 1 != orderInfo.getServiceStatus()) {
                // 出场折返，订单恢复为在场
                this.updateOrderInfo(orderInfo);

                // 订单修改记录
                this.insertOrderModifyRecord(orderInfo, isPnc);
            }

            // 保存折返记录
            OrderBack orderBack = this.saveOrderBack(orderInfo, backEventRequest, deviceInfo, lastEvent);

            // 订单标签
            this.orderTags(orderInfo);

            // 获取视频
            this.getApplyCarVideo(deviceInfo, orderInfo, backEventRequest, orderBack);

            // Same cache entry as in the entry branch, written after the possible order reset.
            redisUtils.set("mor:back:" + orderInfo.getOrderNum(), orderBack, aisleExceptionExitTime + 5);

            // 清除出场通道缓存
            this.updateExitChannelCache(deviceInfo, orderInfo, orderBack);
        }

        return P2cBaseResponse.success(baseRequest, backEventRequest.getEventId());
    }

    /**
     * With a usable plate, returns the park's order for that plate with the latest enter time,
     * whatever its status. Otherwise it takes the park's orders in the back start/end range, loads
     * their car info and keeps an order whose car info has the device's channel code as enter or
     * exit channel. A failed order or car-info call gives null.
     */
    private OrderInfo getOrderInfo(BackEventRequest backEventRequest, TokenDeviceVo deviceVo) {
        if (!StringUtils.isBlank(backEventRequest.getPlateNum()) && !DataCommonConstants.isNoPlate(backEventRequest.getPlateNum())) {
            return orderService.selectLimitOne(Wrappers.lambdaQuery(OrderInfo.class)
                    .eq(OrderInfo::getParkId, deviceVo.getParkId())
                    .eq(OrderInfo::getPlateNum, backEventRequest.getPlateNum())
                    .orderByDesc(OrderInfo::getEnterTime));
        }

        ObjectResponse<List<OrderInfo>> response = orderService.selectListByParam(deviceVo.getParkId(),
                backEventRequest.getBackStartTime(), backEventRequest.getBackEndTime(), null);
        if (!ObjectResponse.isSuccess(response)) {
            log.warn("[折返事件上报] 请求失败！, [{}]", backEventRequest);
            return null;
        }

        List<OrderInfo> infoList = response.getData();
        // Orders are grouped by order number so each car-info row can be mapped back to its order;
        // the first order under that number is taken.
        Map<String, List<OrderInfo>> listMap = infoList.stream().collect(Collectors.groupingBy(OrderInfo::getOrderNum));

        ObjectResponse<List<OrderCarInfo>> carInfoObjectResponse = orderCarInfoService.getCarInfoList(listMap.keySet(), deviceVo.getParkId());

        OrderInfo orderInfo = null;
        if (ObjectResponse.isSuccess(carInfoObjectResponse)) {
            for (OrderCarInfo datum : carInfoObjectResponse.getData()) {
                if (deviceVo.getInandoutCode().equals(datum.getEnterChannelId()) ||
                        deviceVo.getInandoutCode().equals(datum.getExitChannelId())) {
                    // The loop does not stop at a match, so the last matching car-info row decides
                    // the result.
                    orderInfo = listMap.get(datum.getOrderNum()).get(0);
                }
            }
        }

        return orderInfo;
    }

    /**
     * Shorthand for the exit-branch reset, where the status after the change is always 1.
     */
    private void insertOrderModifyRecord(OrderInfo orderInfo, Boolean isPnc) {
        this.insertOrderModifyRecord(orderInfo, 1, isPnc);
    }

    /**
     * The before value is the status held by the passed object, not a fresh read. The push row
     * uses the record ID read back after the insert, so the insert must come first.
     */
    private void insertOrderModifyRecord(OrderInfo orderInfo, Integer afterOrderStatus, Boolean isPnc) {
        // 订单修改记录
        OrderModifyRecord orderModifyRecord = new OrderModifyRecord();
        orderModifyRecord.setAction(1);
        orderModifyRecord.setCorrectType(4);
        orderModifyRecord.setOrderNum(orderInfo.getOrderNum());
        orderModifyRecord.setParkId(orderInfo.getParkId());
        orderModifyRecord.setBeforeModify(String.valueOf(orderInfo.getServiceStatus()));
        orderModifyRecord.setAfterModify(String.valueOf(afterOrderStatus));
        orderModifyRecord.setModifyTime(DateTools.getFormat(new Date()));
        orderModifyRecord.setOperAccount("system.mor");
        orderModifyRecordDao.insert(orderModifyRecord);
        if (isPnc) {
            // 记录推送
            sendinfoDao.insert(new SendInfo(orderInfo.getParkId(), orderModifyRecord.getId(), DownServiceEnum.订单修改.getServiceType()));
        }
    }

    /**
     * Reuses the row whose event ID equals the stored event's ID, or builds a new one. The order's
     * fields are copied first, and the event and device fields after them, so event data wins over
     * order data.
     */
    private OrderBack saveOrderBack(OrderInfo orderInfo, BackEventRequest backEvent, TokenDeviceVo deviceVo, BackEventRequest lastEvent) {
        // 按上次事件ID查找已有的折返记录
        OrderBack exists = (lastEvent != null && StringUtils.isNotBlank(lastEvent.getEventId())) ? orderBackService.lambdaQuery().eq(OrderBack::getEventId, lastEvent.getEventId()).one() : null;
        OrderBack orderBack = exists == null ? new OrderBack() : exists;
        // The order's ID is left out so the existing row ID survives the copy.
        BeanUtils.copyProperties(orderInfo, orderBack, "id");
        // An order with an exit time already passed it through the copy; only a missing one is
        // derived from the event.
        if (orderInfo.getExitTime() == null) {
            if (backEvent.getRecTime() != null) {
                orderBack.setExitTime(backEvent.getRecTime());
            } else {
                // Example: back start time 5000 with no rec time gives exit time 4998.
                orderBack.setExitTime(backEvent.getBackStartTime() - 2);
            }
        }
        // Dropping the enter time also makes updateEnterChannelCache skip its cache check.
        if (NumberUtils.toPrimitive(orderInfo.getNoneEnterFlag()) == 1) {
            orderBack.setEnterTime(null);
        }
        // The order's create time must not leak into the back record. An insert leaves it to
        // addOrderBack, and an update stamps the current time below.
        orderBack.setCreateTime(null);
        orderBack.setBackStartTime(backEvent.getBackStartTime());
        orderBack.setBackEndTime(backEvent.getBackEndTime());
        orderBack.setVideoId(backEvent.getVideoId());
        orderBack.setChannelName(deviceVo.getInandoutName());
        orderBack.setChannelId(deviceVo.getId());
        orderBack.setInandoutType(deviceVo.getInandoutType());
        orderBack.setEventSource(backEvent.getEventSource());
        // On update the row takes the current event's ID, replacing the one it was found by.
        orderBack.setEventId(backEvent.getEventId());
        if (exists == null) {
            orderBackService.addOrderBack(orderBack);
        } else {
            orderBack.setCreateTime(new Date());
            orderBackService.updateById(orderBack);
        }
        return orderBack;
    }

    /**
     * The tag list is read once. The back-in-park tag is added only when it is missing, and an
     * existing not-pay tag makes the order's not-pay records get deleted.
     */
    private void orderTags(OrderInfo orderInfo) {
        List<OrderTags> listByOrderNum = orderTagsService.getListByOrderNum(orderInfo.getOrderNum(), null);
        Optional<OrderTags> first = listByOrderNum.stream().filter(orderTags -> OrderTags.TagIdEnum.BACK_IN_PARK.getType() == orderTags.getTagId()).findFirst();
        if (!first.isPresent()) {
            OrderTags orderTags = new OrderTags();
            orderTags.setOrderNum(orderInfo.getOrderNum());
            orderTags.setParkId(orderInfo.getParkId());
            orderTags.setRegionId(orderInfo.getRegionId());
            orderTags.setTagId(OrderTags.TagIdEnum.BACK_IN_PARK.getType());
            orderTagsService.addOrderTags(orderTags);
        }

        Optional<OrderTags> notPayOrder = listByOrderNum.stream().filter(orderTags -> OrderTags.TagIdEnum.NOT_PAY_CAR.getType() == orderTags.getTagId()).findFirst();
        if (notPayOrder.isPresent()) {
            orderNotpayService.deleteByOrderNum(orderInfo.getOrderNum());
        }
    }

    /**
     * Clears exit time and odd status and sets status 1 by order ID; the orderInfo object itself
     * keeps its old values.
     */
    private void updateOrderInfo(OrderInfo orderInfo) {
        orderService.update(Wrappers.lambdaUpdate(OrderInfo.class)
                .set(OrderInfo::getExitTime, null)
                .set(OrderInfo::getOddStatus, null)
                .set(OrderInfo::getServiceStatus, 1)
                .eq(OrderInfo::getId, orderInfo.getId())
        );
    }

    /**
     * Nothing is sent without a video ID. The rec time is the back record's exit time, which is
     * the order's own exit time or the one derived in saveOrderBack.
     */
    private void getApplyCarVideo(TokenDeviceVo deviceVo, OrderInfo orderInfo, BackEventRequest backEvent, OrderBack orderBack) {
        if (StringUtils.isBlank(backEvent.getVideoId())) {
            log.info("[折返事件上报] 请求视频ID为空 | {}", backEvent);
            return;
        }
        ApplyCarVideoVo vo = new ApplyCarVideoVo();
        vo.setVideoType(2);
        vo.setSn(deviceVo.getDeviceNo());
        vo.setChannelId(deviceVo.getId());
        vo.setOrderNum(orderInfo.getOrderNum());
        vo.setParkId(orderInfo.getParkId());
        vo.setPlateNum(orderInfo.getPlateNum());
        vo.setVideoId(backEvent.getVideoId());
        vo.setRecTime(orderBack.getExitTime());
        rabbitSender.sendMessage("aisle.delayed.exchange",
                "apply.car.video.routing", vo, aisleApplyCarVideoTime * 1000L);
        log.info("[折返事件上报] 请求视频延迟消息发送, [{}]", vo);
    }

    /**
     * The cached entrance is removed, with the channel fee, only for the same plate and when the
     * back record has an enter time within 5 of the cached one. Example: cached 100 and record 103
     * differ by 3 and are removed, while 100 and 105 are kept.
     */
    private void updateEnterChannelCache(TokenDeviceVo deviceVo, OrderInfo orderInfo, OrderBack orderBack) {
        CarEnterRequest enter = cacheHandle.getEntrance(deviceVo.getParkCode(), deviceVo.getInandoutCode());
        if (enter != null && enter.getPlateNum().equals(orderInfo.getPlateNum()) && orderBack.getEnterTime() != null &&
                Math.abs(enter.getEnterTime() - orderBack.getEnterTime()) < 5L) {
            log.info("[入场折返事件上报] 删除通道缓存, 车牌号[{}]", orderInfo.getPlateNum());
            cacheHandle.removeEntrance(deviceVo.getParkCode(), deviceVo.getInandoutCode());
            cacheHandle.removeChannelFee(deviceVo.getParkCode(), deviceVo.getInandoutCode());
        }
    }

    /**
     * Same rule for the cached exit, comparing its original exit time with the back record's exit
     * time under the 5 limit.
     */
    private void updateExitChannelCache(TokenDeviceVo deviceVo, OrderInfo orderInfo, OrderBack orderBack) {
        CarExitRequest exit = cacheHandle.getExit(deviceVo.getParkCode(), deviceVo.getInandoutCode());
        if (exit != null && exit.getPlateNum().equals(orderInfo.getPlateNum()) &&
                Math.abs(exit.getOriginalExitTime() - orderBack.getExitTime()) < 5L) {
            log.info("[出场折返事件上报] 删除通道缓存, 车牌号[{}]", orderInfo.getPlateNum());
            cacheHandle.removeExit(deviceVo.getParkCode(), deviceVo.getInandoutCode());
            cacheHandle.removeChannelFee(deviceVo.getParkCode(), deviceVo.getInandoutCode());
        }
    }

}
