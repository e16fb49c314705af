package com.ellerix.park.service.order.impl.exit;

import com.ellerix.basics.dao.park.ParkRegionDao;
import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.cloudcenter.domain.request.CarExitRequest;
import com.ellerix.cloudcenter.domain.websocket.WebsocketPushData;
import com.ellerix.common.constants.PlateTypeEnum;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.thread.ThreadUtils;
import com.ellerix.common.utils.JsonUtils;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.common.utils.StringUtils;
import com.ellerix.order.dao.OrderCarInfoDao;
import com.ellerix.order.dao.OrderPayDao;
import com.ellerix.order.dao.OrderTrackMapper;
import com.ellerix.order.domain.entity.OrderCarInfo;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.order.domain.entity.OrderPay;
import com.ellerix.order.domain.entity.OrderTrack;
import com.ellerix.park.dao.other.ChannelAlarmDao;
import com.ellerix.park.dao.park.ParkFreespaceDao;
import com.ellerix.park.dao.park.ParkVisitDao;
import com.ellerix.park.domain.entity.ChannelAlarm;
import com.ellerix.park.domain.entity.park.ParkVisit;
import com.ellerix.park.domain.vo.RegionFreeSpaceUpdateVo;
import com.ellerix.park.service.order.impl.OrderServiceImpl;
import com.ellerix.park.service.report.ReportParamHolder;
import com.ellerix.cloudcenter.domain.charge.dto.OrderSumFeeDto;
import com.ellerix.third.service.third.MqPushService;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * What every camera (P2C) exit does to the order: close the main order and its car info, record
 * the track, hand the region free space back, and after the commit update the visitor, the lane
 * alarm and the websocket screen.
 */
public abstract class CommonExitImpl {
    private static final Logger log = LoggerFactory.getLogger(CommonExitImpl.class);

    @Autowired
    protected OrderServiceImpl orderService;
    @Resource
    protected OrderCarInfoDao orderCarInfoDao;
    @Autowired
    protected OrderPayDao orderPayDao;
    @Autowired
    protected OrderTrackMapper orderTrackMapper;
    @Autowired
    protected ParkRegionDao parkRegionDao;
    @Resource
    protected ParkFreespaceDao parkFreespaceDao;
    @Autowired
    protected ParkVisitDao parkVisitDao;
    @Autowired
    protected ChannelAlarmDao channelAlarmDao;
    @Autowired
    protected MqPushService mqPushService;
    @Autowired
    protected StringRedisTemplate redisTemplate;
    @Autowired
    protected ThreadPoolExecutor asyncExecutor;

    /**
     * Exit of the order at the lane of the holder, with the service status (2 left, 4 left
     * abnormally) and the odd status to write.
     */
    public abstract ObjectResponse<Map<String, Object>> exit(CarExitRequest exitRequest, ReportParamHolder paramHolder,
                                                             Integer status, Integer oddStatus, OrderInfo orderInfo);

    /**
     * Closes the main order and writes the exit lane onto its car info. Amounts not given by the
     * request come from the order's payments.
     */
    protected void commonExitFlow(CarExitRequest exitRequest, Integer status, Integer oddStatus, Long parkId, String orderNum,
                                  OrderInfo orderInfo) {
        orderInfo.setServiceStatus(status);
        orderInfo.setOddStatus(oddStatus);
        orderInfo.setExitTime(exitRequest.getExitTime());
        orderInfo.setExitChannelId(exitRequest.getInandoutCode());
        orderInfo.setOperAccount(exitRequest.getOperAccount());
        if (exitRequest.getType() != null) {
            orderInfo.setType(exitRequest.getType());
        }
        if (exitRequest.getCarType() != null) {
            orderInfo.setCarType(exitRequest.getCarType());
        }
        if (StringUtils.isNotBlank(exitRequest.getTotalAmount())) {
            orderInfo.setTotalPrice(exitRequest.getTotalAmount());
            orderInfo.setPaidPrice(StringUtils.isBlank(exitRequest.getPaidAmount()) ? "0.00" : exitRequest.getPaidAmount());
            orderInfo.setDiscountPrice(StringUtils.isBlank(exitRequest.getDiscountAmount()) ? "0.00" : exitRequest.getDiscountAmount());
        } else {
            OrderPay orderPay = new OrderPay();
            orderPay.setParkId(parkId);
            orderPay.setOrderNum(orderNum);
            OrderSumFeeDto sumFee = orderPayDao.sumFee(orderPay);
            orderInfo.setTotalPrice(sumFee == null ? "0.00" : String.valueOf(sumFee.getTotalPrice()));
            orderInfo.setPaidPrice(sumFee == null ? "0.00" : String.valueOf(sumFee.getPaidPrice()));
            orderInfo.setDiscountPrice(sumFee == null ? "0.00" : String.valueOf(sumFee.getDiscountPrice()));
        }
        orderService.updateOrderWithPush(orderInfo);
        log.info("[端云-车辆离场服务] 更新订单信息完成，orderNum：{}，状态：{}", orderNum, status);

        OrderCarInfo carInfo = orderCarInfoDao.selectByOrderNum(orderNum);
        if (carInfo != null) {
            OrderCarInfo update = new OrderCarInfo();
            update.setId(carInfo.getId());
            update.setExitChannelId(exitRequest.getInandoutCode());
            update.setExitNo(exitRequest.getInandoutName());
            update.setExitImage(exitRequest.getMaxImage());
            update.setSmallExitImage(exitRequest.getSmallImage());
            update.setExitReliability(exitRequest.getReliability());
            update.setExitWay(exitRequest.getExitWay());
            update.setExitTerminal(exitRequest.getExitTerminal());
            update.setExitOperAccount(exitRequest.getOperAccount());
            update.setExitRemark(exitRequest.getExitRemark());
            orderCarInfoDao.updateById(update);
        }
    }

    protected void saveTrack(CarExitRequest exitRequest, Long regionId, Integer oddStatus) {
        OrderTrack orderTrack = new OrderTrack();
        orderTrack.setParkId(exitRequest.getParkId());
        orderTrack.setOrderNum(exitRequest.getOrderNum());
        orderTrack.setPlateNum(exitRequest.getPlateNum());
        orderTrack.setType(exitRequest.getType());
        orderTrack.setRegionId(regionId);
        orderTrack.setRecordType(2);
        orderTrack.setInoutEvent(exitRequest.getExitWay() == null ? 1 : exitRequest.getExitWay());
        orderTrack.setChannelName(exitRequest.getInandoutName());
        orderTrack.setEnexTime(exitRequest.getExitTime());
        orderTrack.setImage(exitRequest.getMaxImage());
        orderTrack.setOperAccount(exitRequest.getOperAccount());
        orderTrack.setExTerminal(exitRequest.getExitTerminal());
        orderTrackMapper.insert(orderTrack);
    }

    /**
     * Runs after the commit (at once when there is no transaction): visitor record left, lane
     * alarm handled, the exit shown on the websocket screen.
     */
    protected void asyncHandler(CarExitRequest exitRequest, Long parkId, String orderNum, OrderInfo orderInfo,
                                ParkConfig parkConfig, Integer oddStatus) {
        Runnable task = ThreadUtils.wrapTrace(() -> {
            ParkVisit parkVisit = parkVisitDao.selectVisitByParkidPlate(parkId, orderInfo.getPlateNum(),
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            if (parkVisit != null) {
                parkVisit.setVisitStatus(3);
                parkVisit.setOrderNum(orderNum);
                parkVisit.setExitTime(Math.toIntExact(exitRequest.getExitTime()));
                parkVisitDao.updateVisit(parkVisit);
                log.info("[端云-车辆离场服务] 更新访客预约表完成，orderNum：{}", orderNum);
            }
            if (exitRequest.getInandoutCode() != null) {
                ChannelAlarm channelAlarm = new ChannelAlarm();
                channelAlarm.setParkId(parkId);
                channelAlarm.setChannelCode(exitRequest.getInandoutCode());
                channelAlarm.setStatus(ChannelAlarm.Status.已处理.getStatus());
                channelAlarmDao.update(channelAlarm);
            }
            sendWebsocketMessage(exitRequest, String.valueOf(orderInfo.getServiceStatus()),
                    exitRequest.getOpenFlag(), oddStatus == null ? 1 : 0);
        });
        if (TransactionSynchronizationManager.isSynchronizationActive()) {
            TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
                @Override
                public void afterCommit() {
                    asyncExecutor.execute(task);
                }
            });
        } else {
            asyncExecutor.execute(task);
        }
    }

    /**
     * Shows the exit on the park's websocket screen (Redis channel parkToWebscoket). The gate shows
     * as opened when the open flag is 1 or the car is let out.
     */
    public void sendWebsocketMessage(CarExitRequest exitRequest, String payStatus, Integer openFlag, Integer allow) {
        WebsocketPushData websocketPushData = new WebsocketPushData();
        websocketPushData.setRecordType(2);
        websocketPushData.setParkCode(exitRequest.getParkCode());
        websocketPushData.setChannelId(exitRequest.getInandoutCode());
        websocketPushData.setExitNo(exitRequest.getInandoutName());
        websocketPushData.setOrderNum(exitRequest.getOrderNum());
        websocketPushData.setPlateNum(exitRequest.getPlateNum());
        websocketPushData.setPlateColor(exitRequest.getPlateColor());
        websocketPushData.setType(exitRequest.getType());
        websocketPushData.setCarType(exitRequest.getCarType());
        if (exitRequest.getExitTime() != null) {
            websocketPushData.setExitTime(exitRequest.getExitTime().intValue());
        }
        websocketPushData.setTotalPrice(exitRequest.getTotalAmount());
        websocketPushData.setPaidPrice(exitRequest.getPaidAmount());
        websocketPushData.setDiscountPrice(exitRequest.getDiscountAmount());
        websocketPushData.setPayStatus(payStatus);
        int opened = Integer.valueOf(1).equals(openFlag) || Integer.valueOf(1).equals(allow) ? 1 : 0;
        websocketPushData.setOpened(opened);
        websocketPushData.setAllow(opened == 1 ? 1 : allow);
        String data = JsonUtils.toString(websocketPushData);
        log.info("sendWebsocketMessage redis消息订阅内容 {}", data);
        redisTemplate.convertAndSend("parkToWebscoket", data);
    }

    protected void updateRegionFreeSpace(ReportParamHolder paramHolder, RegionFreeSpaceUpdateVo vo) {
        updateRegionFreeSpace(paramHolder, Collections.singletonList(vo));
    }

    /**
     * Gives the spaces back to the regions: a month car only when the park counts month cars,
     * method 1 by the number, method 2 by a recount; then the park's total.
     */
    protected void updateRegionFreeSpace(ReportParamHolder paramHolder, Collection<RegionFreeSpaceUpdateVo> vos) {
        if (CollectionUtils.isEmpty(vos)) {
            return;
        }
        ParkConfig parkConfig = paramHolder.getParkConfig();
        boolean countMonthCar = NumberUtils.toPrimitive(parkConfig.getIsCardcount()) == 1;
        List<RegionFreeSpaceUpdateVo> counted = vos.stream()
                .filter(vo -> vo.getRegionId() != null)
                .filter(vo -> countMonthCar || !PlateTypeEnum.月卡车.getType().equals(vo.getType()))
                .collect(Collectors.toList());
        if (counted.isEmpty()) {
            return;
        }
        if (parkConfig.getCalcSpaceMethod(1) == 1) {
            for (RegionFreeSpaceUpdateVo vo : counted) {
                parkRegionDao.addFreeSpaceByPark(vo.getRegionId(), vo.getNum());
            }
        } else if (parkConfig.getCalcSpaceMethod(1) == 2) {
            parkRegionDao.updateFreeParkByIds(counted.stream().map(RegionFreeSpaceUpdateVo::getRegionId).collect(Collectors.toSet()));
        }
        parkFreespaceDao.calculateFreeSpaceByParks(Collections.singleton(paramHolder.getParkId()));
        if (paramHolder.getRegionType() == 2) {
            counted.stream().map(RegionFreeSpaceUpdateVo::getRegionId).distinct()
                    .forEach(regionId -> mqPushService.pushRegionFreeSpace(paramHolder.getParkId(), regionId));
        }
    }
}
