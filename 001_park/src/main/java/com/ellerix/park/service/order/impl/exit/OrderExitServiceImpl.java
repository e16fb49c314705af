/*
 * Records a vehicle leaving a car park and decides between two paths. If the resolved region has a
 * parent region and the channel is not a master channel, the sub-region path closes the sub-order
 * for the region being left and opens one for the region being entered; it first creates or flags
 * the main order if needed. Otherwise the main-order path updates the stored order and car info,
 * sums sub-order amounts into the main order, and runs payment and unpaid-order handling. It may
 * also write a track record, then queues visitor, notification, websocket, alarm and waiting-car
 * work on a single-thread pool. Both paths share handleOrderSon, buildCarInfo, fillImage and
 * fillAmount.
 */
package com.ellerix.park.service.order.impl.exit;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.basics.dao.park.ParkRegionDao;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.basics.domain.entity.park.ParkRegion;
import com.ellerix.cloudcenter.api.order.OrderCarInfoService;
import com.ellerix.cloudcenter.api.order.OrderExitService;
import com.ellerix.cloudcenter.api.order.OrderService;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.enumeration.PncVersionEnum;
import com.ellerix.cloudcenter.domain.request.ExitCommonRequest;
import com.ellerix.cloudcenter.domain.request.ExitRequest;
import com.ellerix.cloudcenter.domain.websocket.WebsocketPushData;
import com.ellerix.common.constants.PlateTypeEnum;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.common.thread.ThreadUtils;
import com.ellerix.common.utils.AssertTools;
import com.ellerix.common.utils.CodeTools;
import com.ellerix.common.utils.DateTools;
import com.ellerix.common.utils.JsonUtils;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.common.utils.StringUtils;
import com.ellerix.order.dao.OrderCarInfoDao;
import com.ellerix.order.dao.OrderInfoDao;
import com.ellerix.order.dao.OrderSonCarInfoDao;
import com.ellerix.order.dao.OrderSonInfoDao;
import com.ellerix.order.domain.entity.OrderCarInfo;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.order.domain.entity.OrderSonCarInfo;
import com.ellerix.order.domain.entity.OrderSonInfo;
import com.ellerix.order.domain.entity.OrderTrack;
import com.ellerix.order.service.OrderNotpayService;
import com.ellerix.order.service.impl.OrderSonInfoServiceImpl;
import com.ellerix.order.service.impl.OrderTrackServiceImpl;
import com.ellerix.park.dao.other.ChannelAlarmDao;
import com.ellerix.park.dao.park.ParkVisitDao;
import com.ellerix.park.domain.entity.ChannelAlarm;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.domain.entity.park.ParkVisit;
import com.ellerix.park.service.family.FamilyService;
import com.ellerix.park.service.order.impl.ExitPayDealServiceImpl;
import com.ellerix.park.service.order.impl.PassEntranceWaitCarServiceImpl;
import com.ellerix.park.service.other.impl.AutopayServiceImpl;
import com.ellerix.third.utils.RedisUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service("orderExitService")
public class OrderExitServiceImpl implements OrderExitService {
    /**
     * The DAOs and services below are injected by Spring; every database write in the synchronous
     * path happens inside the transaction opened by the public exit method.
     */
    @Resource
    private OrderInfoDao orderInfoDao;
    @Resource
    private OrderService orderService;
    @Resource
    private OrderCarInfoDao orderCarInfoDao;
    @Autowired
    private ParkService parkService;
    @Autowired
    private ExitPayDealServiceImpl exitPayDealService;
    @Autowired
    private AutopayServiceImpl autopayService;

    @Autowired
    private ParkVisitDao parkVisitDao;

    @Autowired
    private ChannelAlarmDao channelAlarmDao;
    @Autowired
    private ParkRegionDao parkRegionDao;
    @Resource
    private OrderSonInfoDao  orderSonInfoDao;

    @Autowired
    private OrderSonInfoServiceImpl orderSonInfoService;

    @Resource
    private OrderSonCarInfoDao orderSonCarInfoDao;

    @Autowired
    private StringRedisTemplate redisTemplate;
    /**
     * Used only by the sub-region path to send the exit notification; the main path uses
     * FIXED_THREAD_POOL instead.
     */
    @Autowired
    private ThreadPoolExecutor asyncExecutor;
    @Autowired
    private OrderTrackServiceImpl orderTrackService;
    @Autowired
    private RedisUtils redisUtils;
    @Autowired
    protected OrderNotpayService orderNotpayService;
    @Autowired
    protected OrderCarInfoService orderCarInfoService;
    @Resource
    private PassEntranceWaitCarServiceImpl passEntranceWaitCarServiceImpl;
    @Resource
    private FamilyService familyService;

    /**
     * An isExceptionExit of exactly 1 maps to service status 4; null or any other value maps to
     * status 2, and that status is what the closed order is written with.
     */
    @Override
    @Transactional
    public ObjectResponse exit(ExitRequest exitRequest, String parkCode) {
        if (exitRequest.getIsExceptionExit() != null && exitRequest.getIsExceptionExit() == 1) {
            return exit(exitRequest, parkCode, 4);
        } else {
            return exit(exitRequest, parkCode, 2);
        }
    }

    /**
     * Returns a failure response with code 400 or 402 when the channel or a required region is
     * missing. Otherwise it returns a map with the local order id and platform order number of
     * whichever order the chosen path closed. It returns an empty success when there is no order.
     */
    public ObjectResponse exit(ExitRequest exitRequest, String parkCode, Integer status) {
        ObjectResponse res = null;
        String channelCode = exitRequest.getChannelId();
        if (channelCode == null) {
            res = ObjectResponse.failed("400", "通道不存在");
            return res;
        }
        // getData is null when the channel code is unknown, which yields the 402 response below
        // instead of a later NullPointerException.
        ParkInoutdevice parkChannel = parkService.getInoutDeviceByCode(channelCode).getData();
        if (parkChannel == null) {
            res = ObjectResponse.failed("402", "channelId未被注册");
            return res;
        }

        // A blank regionCode falls back to the channel's own region, which is null when the
        // channel has none; a given regionCode is looked up within the request's park.
        ParkRegion parkRegion = StringUtils.isBlank(exitRequest.getRegionCode()) ? (parkChannel.getRegionId() == null ? null : parkRegionDao.selectById(parkChannel.getRegionId())) : parkRegionDao.getRegionByCode(exitRequest.getParkId(), exitRequest.getRegionCode());
        long fatherRelationId = 0L;
        // May be null; the main path rejects a null order, while the sub-region path builds a
        // synthetic main order from the request.
        OrderInfo existsOrder = orderService.getByLocalOrderNumWithHistory(exitRequest.getParkId(), exitRequest.getOrderId());
        // The assignment inside the condition sets fatherRelationId, and null counts as 0.
        // Example: a region with fatherRelationId 5 on a channel whose isMaster is 0 takes the
        // sub-region path with parent region 5, and the same region on a master channel takes the
        // main path.
        if (parkRegion != null && (fatherRelationId = NumberUtils.toPrimitive(parkRegion.getFatherRelationId())) != 0 && NumberUtils.toPrimitive(parkChannel.getIsMaster()) != 1) {
            ParkRegion parentRegion = parkRegionDao.selectById(fatherRelationId);
            if (parentRegion == null) {
                res = ObjectResponse.failed("402", "区域所属主区域不存在");
                return res;
            }
            ParkRegion originRegion = null;
            ParkRegion destRegion = null;
            // 入口通道：从父区域进入子区域；否则从子区域回到父区域
            if (parkChannel.getInandoutType() == 1) {
                originRegion = parentRegion;
                destRegion = parkRegion;
            } else {
                originRegion = parkRegion;
                destRegion = parentRegion;
            }

            // existsOrder is replaced by the origin sub-order, so the response and the
            // family-duration update below use the sub-order's numbers and exit time.
            existsOrder = saveSonOrder(exitRequest, parkCode, originRegion, destRegion, parkChannel, existsOrder, status);


        } else {
            // existsOrder is not reassigned here, so the response reports the main order.
            saveMasterOrder(parkChannel, exitRequest, parkCode, parkRegion, existsOrder, status);
        }

        // This branch is reached only when the order is null, and it then skips the family update.
        if (existsOrder == null) {
            return ObjectResponse.success();
        }
        // 更新家庭车时长
        familyService.updateFamilyCarDuration(existsOrder.getParkId(), existsOrder.getPlateNum(),exitRequest.getFamilyCarDuration(),existsOrder.getExitTime());
        Map<String, Object> map = new HashMap<>();
        map.put("orderId", existsOrder.getLocalOrderNum());
        map.put("orderNum", existsOrder.getOrderNum());
        return ObjectResponse.success(map);
    }

    /**
     * Updates the existing main order and its car info for an exit. When the order has sub-orders,
     * it closes the relevant ones and rebuilds the main amounts from them. It then runs payment
     * and unpaid handling, may write a track record, and finally queues the asynchronous follow-up
     * work.
     */
    private void saveMasterOrder(ParkInoutdevice parkChannel, ExitRequest exitRequest, String parkCode, ParkRegion parkRegion, OrderInfo existsOrder, Integer status) {
        // Rejects the request with code 200 when no entry record exists, so nothing below sees a
        // null order.
        AssertTools.notNull(existsOrder, "200", "未找到入场记录");
        int serviceStatus = existsOrder.getServiceStatus();
        // A repeat is only recognised when the stored status is 2 and the exit time matches
        // exactly. It then returns before any write, so no notification or push is repeated; an
        // order stored with status 4 is processed again.
        if (serviceStatus == 2 && exitRequest.getExitTime().equals(existsOrder.getExitTime())) {
            log.info("[离场服务] 重复离场，重复请求参数：{}", exitRequest);
            return;
        }
        // These changes are only in memory until updateOrderWithPush persists the whole order
        // further down.
        existsOrder.setServiceStatus(status);
        existsOrder.setExitTime(exitRequest.getExitTime());
        existsOrder.setOperAccount(StringUtils.isNotBlank(exitRequest.getOperAccount()) ?
                exitRequest.getOperAccount() : exitRequest.getUserAccount());//客户端未上送operAccount，取userAccount
        existsOrder.setOddStatus(exitRequest.getExceptionReason());
        existsOrder.setType(exitRequest.getType());
        existsOrder.setCarType(exitRequest.getCarType());
        // Request amounts are written first; when the order has sub-orders they are overwritten by
        // the sub-order sums.
        fillAmount(exitRequest, existsOrder);
        OrderCarInfo carInfo = orderCarInfoService.getByOrderNumWithHistory(existsOrder.getOrderNum());
        AssertTools.notNull(carInfo, "500", "平台订单数据不完整");
        // A sparse object carrying only the id and exit fields, so the update leaves the stored
        // enter fields untouched.
        OrderCarInfo updateCarInfo = new OrderCarInfo();
        updateCarInfo.setId(carInfo.getId());
        String imgFileName = fillImage(exitRequest.getExitImage(), parkCode);
        updateCarInfo.setExitImage(imgFileName);
        updateCarInfo.setSmallExitImage(exitRequest.getSmallImage());
        updateCarInfo.setExitNo(parkChannel.getInandoutName());
        updateCarInfo.setExitChannelId(exitRequest.getChannelId());
        updateCarInfo.setExitWay(exitRequest.getInoutEvent());
        updateCarInfo.setExitTerminal(exitRequest.getExTerminal());
        updateCarInfo.setExitOperAccount(exitRequest.getOperAccount());
        updateCarInfo.setExitRemark(exitRequest.getRemark());
        // The stored plate colour is kept unless the request supplies a non-empty one.
        if(StringUtils.isNotEmpty(exitRequest.getPlateColor())){
            updateCarInfo.setPlateColor(exitRequest.getPlateColor());
        }

        // 离场，查询状态为1、2、4的子订单
        List<OrderSonInfo> orderSonInfos = null;
        // Only orders flagged hasSon 1 get a list, which may be empty. For every other order the
        // list stays null, and the track-record step below relies on that.
        if (NumberUtils.toPrimitive(existsOrder.getHasSon()) == 1) {
            orderSonInfos = orderSonInfoDao.selectList(Wrappers.lambdaQuery(OrderSonInfo.class)
                    .eq(OrderInfo::getParkId, exitRequest.getParkId())
                    .eq(OrderInfo::getOrderNum, existsOrder.getOrderNum())
                    .in(OrderInfo::getServiceStatus, 1, 2, 4));
            BigDecimal totalAmount = BigDecimal.ZERO;
            BigDecimal paidAmount = BigDecimal.ZERO;
            BigDecimal discountAmount = BigDecimal.ZERO;
            BigDecimal balancePrice = BigDecimal.ZERO;

            // 主订单金额取各子订单金额之和
            for (OrderSonInfo orderSonInfo : orderSonInfos) {
                // Only sub-orders still in the park, or the one for the resolved region, are
                // closed; the rest are only summed. handleOrderSon mutates each sub-order in
                // place, so the sums and the batch update below see the new status, exit time and
                // amounts. The wrapper is not read here, because the sub-order already exists.
                if (orderSonInfo.getServiceStatus() == 1 || (parkRegion != null && orderSonInfo.getRegionId().equals(parkRegion.getId()))) {
                    handleOrderSon(parkCode, exitRequest, parkRegion, parkChannel, existsOrder, new OrderCarInfoWrapper(updateCarInfo), orderSonInfo, status);
                }
                log.debug("端网云子订单离场处理|{}|{}", existsOrder.getOrderNum(), orderSonInfo);
                totalAmount = NumberUtils.decimalAdd(totalAmount, orderSonInfo.getTotalPrice());
                paidAmount = NumberUtils.decimalAdd(paidAmount, orderSonInfo.getPaidPrice());
                discountAmount = NumberUtils.decimalAdd(discountAmount, orderSonInfo.getDiscountPrice());
                balancePrice = NumberUtils.decimalAdd(balancePrice, orderSonInfo.getBalancePrice());
            }
            // Main amounts become the sum over all fetched sub-orders. Example: sub-order totals
            // of 10 and 5.5 give a main total of "15.5".
            existsOrder.setTotalPrice(totalAmount.toString()).setPaidPrice(paidAmount.toString()).setDiscountPrice(discountAmount.toString()).setBalancePrice(balancePrice);
        }


        List<ExitCommonRequest.PaidInfo> paidInfo = exitRequest.getPaidInfo();
        // Any non-null list, even an empty one, triggers payment handling, which also receives the
        // sub-orders.
        if (paidInfo != null) {
            exitPayDealService.exitPayDeal(exitRequest, existsOrder, orderSonInfos);
        }

        existsOrder.setExitChannelId(exitRequest.getChannelId());
        orderService.updateOrderWithPush(existsOrder);
        log.info("[离场服务] 修改订单主信息完成，orderId：{}", exitRequest.getOrderId());
        // The car info is written after the order, using the sparse update built above.
        orderCarInfoService.updateByIdWithHistory(updateCarInfo);

        if (CollectionUtils.isNotEmpty(orderSonInfos)) {
            // Persists the sub-orders mutated by handleOrderSon in the loop above.
            orderSonInfoService.updateBatchById(orderSonInfos);
        }

        // Runs for every processed exit, whether or not payment info was sent.
        exitPayDealService.handleNotPayOrder(exitRequest, existsOrder, parkChannel, parkCode);

        // 无子订单时，低于版本7的车场记录离场轨迹
        if (orderSonInfos == null) {
            ObjectResponse<Park> parkResp = parkService.findByParkId(existsOrder.getParkId());
            // A track is only written for parks with isInterior 1 and a non-zero nestType, and the
            // response must be successful.
            if (ObjectResponse.isSuccess(parkResp) && NumberUtils.toPrimitive(parkResp.getData().getIsInterior()) == 1 && NumberUtils.toPrimitive(parkResp.getData().getNestType()) != 0) {
                // The version comes from the Redis hash "pnc:version" keyed by park id; when the
                // park has no entry, no track is written.
                String version = redisUtils.hGet("pnc:version", String.valueOf(existsOrder.getParkId()), String.class);
                if (version != null && PncVersionEnum.getIndex(version) < PncVersionEnum.版本7.getIndex()){
                    // recordType 2 with inoutEvent 0; a missing request exit time is stored as 0.
                    OrderTrack orderTrack = new OrderTrack().setRecordType(2)
                            .setParkId(existsOrder.getParkId())
                            .setRegionId(existsOrder.getRegionId())
                            .setChannelName(updateCarInfo.getExitNo())
                            .setOrderNum(existsOrder.getOrderNum())
                            .setEnexTime(exitRequest.getExitTime() == null ? 0L : exitRequest.getExitTime())
                            .setPlateNum(exitRequest.getPlateNum())
                            .setType(existsOrder.getType())
                            .setImage(updateCarInfo.getExitImage())
                            .setInoutEvent(0);
                    orderTrackService.save(orderTrack);
                }
            }
        }

        // Runs on another thread. carInfo is the row read before the update, not updateCarInfo.
        asyncHandler(exitRequest, parkCode, exitRequest.getParkId(), exitRequest.getOrderId(), existsOrder, carInfo);
    }

    /**
     * 保存子区域的离场，可能会需要补充主订单信息
     */
    private OrderInfo saveSonOrder(ExitRequest exitRequest, String parkCode, ParkRegion originRegion, ParkRegion destRegion, ParkInoutdevice parkChannel, OrderInfo mainOrder, int status) {
        // 查询该订单已有的子订单，按区域归类
        List<OrderSonInfo> orderSonInfos = orderSonInfoDao.selectList(Wrappers.lambdaQuery(OrderSonInfo.class)
                .eq(OrderInfo::getParkId, exitRequest.getParkId())
                .eq(OrderInfo::getLocalOrderNum, exitRequest.getOrderId()));
        // Sub-orders are keyed by region id; when two share a region, the one later in the list
        // wins. Example: two rows for region 7 leave only the second in the map.
        Map<Long, OrderSonInfo> orderSonInfoMap = orderSonInfos.stream().collect(Collectors.toMap(OrderInfo::getRegionId, Function.identity(), (older, newer) -> newer, HashMap::new));
        // Either lookup is null when no sub-order exists yet for that region; handleOrderSon then
        // creates one.
        OrderSonInfo originOrderSon = orderSonInfoMap.get(originRegion.getId());
        OrderSonInfo destOrderSon = orderSonInfoMap.get(destRegion.getId());

        OrderCarInfo mainCarInfo = null;
        // With no main order, a synthetic one is created that enters at the request's exit time
        // and is in the park (status 1). It has hasSon set and noneEnterFlag 1.
        if (mainOrder == null) {
            mainOrder = new OrderInfo();
            // Copies the request properties whose names match, then overrides the numbers, times
            // and flags below.
            BeanUtils.copyProperties(exitRequest, mainOrder);
            mainOrder.setOrderNum(CodeTools.GenerateOrderNum())
                    .setLocalOrderNum(exitRequest.getOrderId())
                    .setEnterTime(exitRequest.getExitTime())
                    .setExitTime(null)
                    .setServiceStatus(1)
                    .setHasSon(1)
                    .setNoneEnterFlag(1);

            // The main order must sit in a top-level region (fatherRelationId 0 or null). Example:
            // leaving child region 8 through a channel whose parent is region 3, with father 0,
            // gives main region 3.
            String regionName = null;
            // 以父区域作为主信息默认区域
            if (NumberUtils.toPrimitive(originRegion.getFatherRelationId()) == 0) {
                mainOrder.setRegionId(originRegion.getId());
                regionName = originRegion.getRegionName();
            } else if (NumberUtils.toPrimitive(destRegion.getFatherRelationId()) == 0) {
                mainOrder.setRegionId(destRegion.getId());
                regionName = destRegion.getRegionName();
            } else {
                // 两个区域都是子区域，直接报错
                throw new ResponseBodyException("402", "两个子区域无法切换");
            }
            orderInfoDao.insert(mainOrder);
            log.info("[车辆入场服务] 补充主订单信息完成，orderNum：{}，区域名称：{}", mainOrder.getOrderNum(), regionName);

            // Because the new main order has status 1 and noneEnterFlag 1, buildCarInfo fills
            // neither the exit nor the enter channel fields.
            mainCarInfo = buildCarInfo(parkCode, exitRequest, mainOrder, parkChannel);
            orderCarInfoDao.insert(mainCarInfo);
            log.info("[车辆入场服务] 补充主订单车辆信息完成，orderNum：{}，区域名称：{}", mainOrder.getOrderNum(), regionName);
        } else if (NumberUtils.toPrimitive(mainOrder.getHasSon()) == 0) {
            mainOrder.setHasSon(1);
            OrderInfo updateMain = new OrderInfo().setId(mainOrder.getId()).setHasSon(1);
            orderInfoDao.updateById(updateMain);
        }
        // The same wrapper is passed to both handleOrderSon calls, so the main car info is read
        // from the database at most once. It holds null when the main order already existed.
        OrderCarInfoWrapper mainCarInfoWrapper = new OrderCarInfoWrapper(mainCarInfo);


        // The origin region is closed with the caller's status, 2 or 4.
        originOrderSon = handleOrderSon(parkCode, exitRequest, originRegion, parkChannel, mainOrder, mainCarInfoWrapper, originOrderSon, status);

        // 目标区域的子订单按入场处理
        destOrderSon = handleOrderSon(parkCode, exitRequest, destRegion, parkChannel, mainOrder, mainCarInfoWrapper, destOrderSon, 1);

        List<ExitCommonRequest.PaidInfo> paidInfo = exitRequest.getPaidInfo();
        // Payment is settled against the origin sub-order, not the main order, and no sub-order
        // list is passed.
        if (paidInfo != null) {
            // 原订单需要处理离场支付
            exitPayDealService.exitPayDeal(exitRequest, originOrderSon, null);
        }
        exitPayDealService.handleNotPayOrder(exitRequest, originOrderSon, parkChannel, parkCode);

        // Unlike the main path, the visitor record is updated synchronously here, inside the
        // transaction.
        ParkVisit parkVisit = findVisitForExit(exitRequest.getParkId(), mainOrder.getOrderNum(), mainOrder.getPlateNum(), mainOrder.getEnterTime());
        if (parkVisit != null) {
            parkVisit.setVisitStatus(3);
            parkVisit.setOrderNum(mainOrder.getOrderNum());
            // Math.toIntExact throws an ArithmeticException when the exit time lies outside the
            // int range.
            parkVisit.setExitTime(Math.toIntExact(exitRequest.getExitTime()));
            parkVisitDao.updateVisit(parkVisit);
            log.info("[离场服务-子区域] 更新访客预约表完成，orderId：{}", exitRequest.getOrderId());
        }
        // 异步发送离场通知
        OrderSonInfo notifyOrder = originOrderSon;
        // originOrderSon is reassigned above, so the lambda captures the effectively final copy
        // notifyOrder.
        asyncExecutor.execute(ThreadUtils.wrapTrace(() -> autopayService.exitNotify(notifyOrder, parkCode)));
        // The caller uses this sub-order as the order it reports and updates family time for.
        return originOrderSon;
    }

    /**
     * Creates the sub-order for parkRegion when it is missing, or updates the existing one to
     * targetStatus, where 1 means entering that region. It writes a track record for exits through
     * the channel's own region and returns the sub-order, which is never null.
     */
    private OrderSonInfo handleOrderSon(String parkCode, ExitRequest request, ParkRegion parkRegion, ParkInoutdevice parkChannel, OrderInfo mainOrder, OrderCarInfoWrapper mainCarInfoWrapper, OrderSonInfo orderSonInfo, int targetStatus) {
        // 入场，或主订单在场且就在当前区域时，不设置离场时间
        Long exitTime = (targetStatus == 1 || (mainOrder.getServiceStatus() == 1 && mainOrder.getRegionId().equals(parkRegion.getId()))) ? null : request.getExitTime();

        // 没有的话，就补充
        if (orderSonInfo == null) {
            orderSonInfo = new OrderSonInfo();
            // 通道所在区域就是主订单区域时，直接复制主信息
            OrderSonCarInfo orderSonCarInfo = null;
            // When the channel's region is the main order's region, the new sub-order takes the
            // main order's fields, region included, and the main car info.
            if (mainOrder.getRegionId().equals(parkChannel.getRegionId())) {
                BeanUtils.copyProperties(mainOrder, orderSonInfo);
                orderSonCarInfo = new OrderSonCarInfo();
                // Loads the main car info lazily and stores it in the wrapper for the second
                // handleOrderSon call.
                if (mainCarInfoWrapper.orderCarInfo == null) {
                    mainCarInfoWrapper.orderCarInfo = orderCarInfoDao.selectByOrderNum(mainOrder.getOrderNum());
                }
                BeanUtils.copyProperties(mainCarInfoWrapper.orderCarInfo, orderSonCarInfo);
            } else {
                // Otherwise the sub-order is built from the request for parkRegion; noneEnterFlag
                // is 0 only for an entry (targetStatus 1).
                BeanUtils.copyProperties(request, orderSonInfo);
                orderSonInfo.setRegionId(parkRegion.getId())
                        .setOrderNum(mainOrder.getOrderNum())
                        .setLocalOrderNum(request.getOrderId())
                        .setEnterTime(request.getExitTime())
                        .setExitTime(exitTime)
                        .setNoneEnterFlag(targetStatus == 1 ? 0 : 1);
            }
            orderSonInfo.setServiceStatus(targetStatus);

            // Request amounts apply only when the new sub-order belongs to the region being
            // processed, which the copied-from-main branch may not satisfy.
            if (orderSonInfo.getRegionId().equals(parkRegion.getId())) {
                fillAmount(request, orderSonInfo);
            }
            orderSonInfoDao.insertWithPlateNum2(orderSonInfo);

            // The cast holds because orderSonInfo is an OrderSonInfo, which makes buildCarInfo
            // create an OrderSonCarInfo.
            if (orderSonCarInfo == null) {
                orderSonCarInfo = (OrderSonCarInfo) buildCarInfo(parkCode, request, orderSonInfo, parkChannel);
            }
            // Links the car info to the id of the sub-order inserted just above.
            orderSonCarInfo.setOrderSonId(orderSonInfo.getId());
            if(StringUtils.isNotEmpty(request.getPlateColor())){
                orderSonCarInfo.setPlateColor(request.getPlateColor());
            }
            orderSonCarInfoDao.insert(orderSonCarInfo);
        } else {
            // An existing sub-order that is being entered only has its in-park state set; no
            // amounts or car info are written.
            if (targetStatus == 1) {
                // 入场只设置在场状态
                orderSonInfoDao.setInPark(orderSonInfo.getId());
            } else {

                // Sparse update object; only the fields set below are sent to updateById.
                OrderSonInfo updateOrderSon = new OrderSonInfo();
                // 子订单区域既非主订单区域也非通道区域，且尚无离场时间时，补充无出场标识
                if (!orderSonInfo.getRegionId().equals(mainOrder.getRegionId())
                        && !orderSonInfo.getRegionId().equals(parkChannel.getRegionId())
                        && orderSonInfo.getExitTime() == null) {
                    // Month-card and VIP vehicles take the request's exit time; every other type
                    // exits at its own enter time, so its stay in that region has zero length.
                    if (PlateTypeEnum.月卡车.getType().equals(orderSonInfo.getType())
                            || PlateTypeEnum.VIP车辆.getType().equals(orderSonInfo.getType())) {
                        exitTime = request.getExitTime();
                    } else {
                        // 非月卡、VIP车辆，离场时间取子订单入场时间
                        exitTime = orderSonInfo.getEnterTime();
                    }
                    log.debug("====> {}, {}, {}", orderSonInfo, mainOrder, parkChannel);
                    updateOrderSon.setNoneExitFlag(1);
                    orderSonInfo.setNoneExitFlag(1);
                }

                // Mirrors the update in memory so the caller's sums and batch update see the new
                // state.
                orderSonInfo.setServiceStatus(targetStatus).setExitTime(exitTime);

                updateOrderSon.setId(orderSonInfo.getId());
                updateOrderSon.setServiceStatus(targetStatus);
                updateOrderSon.setExitTime(exitTime);
                if (parkRegion != null && orderSonInfo.getRegionId().equals(parkRegion.getId())) {
                    fillAmount(request, orderSonInfo);
                    fillAmount(request, updateOrderSon);
                }
                orderSonInfoDao.updateById(updateOrderSon);

                // Exit car-info fields are only written when the processed region is the channel's
                // own region.
                if (parkRegion != null && parkRegion.getId().equals(parkChannel.getRegionId())) {
                    OrderSonCarInfo updateOrderSonCarInfo = new OrderSonCarInfo();
                    updateOrderSonCarInfo.setOrderSonId(orderSonInfo.getId())
                            .setExitNo(parkChannel.getInandoutName())
                            .setExitChannelId(parkChannel.getInandoutCode())
                            .setExitImage(fillImage(request.getExitImage(), parkCode))
                            .setSmallExitImage(request.getSmallImage())
                            .setExitWay(request.getInoutEvent())
                            .setExitTerminal(request.getExTerminal())
                            .setExitRemark(request.getRemark())
                            .setExitOperAccount(request.getOperAccount());
                    if(StringUtils.isNotEmpty(request.getPlateColor())){
                        updateOrderSonCarInfo.setPlateColor(request.getPlateColor());
                    }
                    orderSonCarInfoDao.updateByOrderSonId(updateOrderSonCarInfo);
                }
            }
        }

        // Only exits through the channel's own region produce a track. The park lookup uses the
        // request's park id, while the Redis version key uses the channel's park id.
        if (targetStatus != 1 && orderSonInfo.getRegionId().equals(parkChannel.getRegionId())) {
            ObjectResponse<Park> parkResp = parkService.findByParkId(request.getParkId());
            if (ObjectResponse.isSuccess(parkResp) && NumberUtils.toPrimitive(parkResp.getData().getIsInterior()) == 1 && NumberUtils.toPrimitive(parkResp.getData().getNestType()) != 0) {
                String version = redisUtils.hGet("pnc:version", String.valueOf(parkChannel.getParkId()), String.class);
                if (version != null && PncVersionEnum.getIndex(version) < PncVersionEnum.版本7.getIndex()) {
                    OrderTrack orderTrack = new OrderTrack().setRecordType(2)
                            .setParkId(parkChannel.getParkId())
                            .setOrderNum(orderSonInfo.getOrderNum())
                            .setRegionId(parkChannel.getRegionId())
                            .setChannelName(parkChannel.getInandoutName())
                            .setEnexTime(request.getExitTime() == null ? 0L : request.getExitTime())
                            .setPlateNum(request.getPlateNum())
                            .setImage(fillImage(request.getExitImage(), parkCode))
                            .setType(orderSonInfo.getType())
                            .setInoutEvent(0);
                    orderTrackService.save(orderTrack);
                }
            }
        }
        return orderSonInfo;
    }

    /**
     * Creates an OrderSonCarInfo for a sub-order and an OrderCarInfo otherwise. Exit channel and
     * image fields are filled only when the order is not in the park (status not 1); enter fields
     * are filled only when noneEnterFlag is 0 or null. Both use the same image.
     */
    private OrderCarInfo buildCarInfo(String parkCode, ExitRequest request, OrderInfo orderInfo, ParkInoutdevice parkChannel) {
        OrderCarInfo orderCarInfo = null;
        if (orderInfo instanceof OrderSonInfo) {
            orderCarInfo = new OrderSonCarInfo();
        } else {
            orderCarInfo = new OrderCarInfo();
        }
        BeanUtils.copyProperties(request, orderCarInfo);
        orderCarInfo.setOrderNum(orderInfo.getOrderNum());
        String imgFileName = fillImage(request.getExitImage(), parkCode);
        // 离场需要替换这些字段
        if (orderInfo.getServiceStatus() != 1) {
            orderCarInfo.setExitNo(parkChannel.getInandoutName());
            orderCarInfo.setExitChannelId(parkChannel.getInandoutCode());
            orderCarInfo.setExitImage(imgFileName);
            orderCarInfo.setSmallExitImage(request.getSmallImage());
        }

        // These exit fields are copied from the request whatever the order's status.
        orderCarInfo.setExitWay(request.getInoutEvent());
        orderCarInfo.setExitOperAccount(request.getOperAccount());
        orderCarInfo.setExitTerminal(request.getExTerminal());
        orderCarInfo.setExitRemark(request.getRemark());
        if (NumberUtils.toPrimitive(orderInfo.getNoneEnterFlag()) == 0) {
            orderCarInfo.setEnterNo(parkChannel.getInandoutName());
            orderCarInfo.setEnterChannelId(parkChannel.getInandoutCode());
            orderCarInfo.setEnterImage(imgFileName);
            orderCarInfo.setSmallEnterImage(request.getSmallImage());
        }
        return orderCarInfo;
    }

    /**
     * 图片路径拼接处理
     */
    private String fillImage(String image, String parkCode) {
        // Blank names and names already containing "/image/" are returned unchanged. Otherwise,
        // with today's date split into year y, month m and day d, "a.jpg" becomes
        // parkCode/image/ym/d/a.jpg. The path uses the current date, not the exit time.
        if (StringUtils.isNotBlank(image) && !image.contains("/image/")) {
            String date = DateTools.getFormat("yyyy-MM-dd", new Date());
            String[] ymd = date.split("-");
            image = parkCode + "/image/" + ymd[0] + ymd[1] + "/" + ymd[2] + "/" + image;
        }
        return image;
    }

    /**
     * 用请求中的金额填充订单
     */
    private void fillAmount(ExitRequest request, OrderInfo orderInfo) {
        // The three price fields are stored as decimal strings, while the balance is stored as a
        // decimal.
        orderInfo.setTotalPrice(NumberUtils.parseDecimal(request.getTotalAmount()).toString());
        orderInfo.setPaidPrice(NumberUtils.parseDecimal(request.getPaidAmount()).toString());
        orderInfo.setDiscountPrice(NumberUtils.parseDecimal(request.getDiscountAmount()).toString());
        orderInfo.setBalancePrice(
                NumberUtils.parseDecimal(request.getBalancePrice()));
    }

    /**
     * A mutable holder, so the car info loaded in one handleOrderSon call is reused by the next
     * call that receives the same wrapper.
     */
    private static class OrderCarInfoWrapper {
        OrderCarInfo orderCarInfo;

        public OrderCarInfoWrapper(OrderCarInfo orderCarInfo) {

            this.orderCarInfo = orderCarInfo;
        }
    }


    /**
     * Looks up a visitor record in three steps, each only when the previous one found nothing. The
     * first matches the QR visit by order number. The second runs only with an enter time and
     * accepts a single QR visit by plate within 300 units either side. Example: enterTime 1000
     * searches 700 to 1300, and zero or several candidates fall through. The last step looks up by
     * park and plate with the current time.
     */
    private ParkVisit findVisitForExit(
            Long parkId,
            String orderNum,
            String plateNum,
            Long enterTime) {
        // 先按订单号查询二维码访客记录
        ParkVisit qrVisit = parkVisitDao.selectQrVisitByOrderNum(parkId, orderNum);
        // 未找到时按车牌及入场时间前后窗口查找，仅唯一匹配时采用
        if (qrVisit == null && enterTime != null) {
            long windowSeconds = 300L; // 5 minutes tolerance
            List<ParkVisit> candidates =
                    parkVisitDao.selectQrVisitFallback(parkId, plateNum,
                            enterTime - windowSeconds, enterTime + windowSeconds);
            if (candidates.size() == 1) qrVisit = candidates.get(0);
        }
        // A new SimpleDateFormat is created per call because that class is not safe to share
        // between threads.
        return qrVisit != null ? qrVisit :
                parkVisitDao.selectVisitByParkidPlate(
                        parkId, plateNum,
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
    }

    /**
     * Static and single-threaded, so exit follow-up work from every request runs one task at a
     * time in submission order, queued without a bound.
     */
    private static final ExecutorService FIXED_THREAD_POOL = Executors.newFixedThreadPool(1);

    /**
     * Runs on FIXED_THREAD_POOL in this order: visitor update, exit notification, websocket push,
     * channel alarm marked handled, then release of a car waiting at the entrance. A failure in an
     * earlier step stops the later ones for that task.
     */
    private void asyncHandler(ExitRequest exitRequest, String parkCode, Long parkId, String orderId, OrderInfo orderInfo, OrderCarInfo carInfo) {
        FIXED_THREAD_POOL.execute(() -> {
            // 更新访客预约表
            ParkVisit parkVisit = findVisitForExit(
                    parkId, orderInfo.getOrderNum(),
                    orderInfo.getPlateNum(), orderInfo.getEnterTime());
            if (parkVisit != null) {
                parkVisit.setVisitStatus(3);
                parkVisit.setOrderNum(orderInfo.getOrderNum());
                // Math.toIntExact throws when the exit time does not fit in an int, which ends
                // this task before the notification.
                parkVisit.setExitTime(Math.toIntExact(exitRequest.getExitTime()));
                parkVisitDao.updateVisit(parkVisit);
                log.info("[离场服务] 更新访客预约表完成，orderId：{}", orderId);
            }

            // 离场通知
            orderInfo.setExitTime(exitRequest.getExitTime());
            autopayService.exitNotify(orderInfo, parkCode);
            // WebSocket push
            sendWebsocketMessage(exitRequest, parkCode, carInfo, orderInfo);
            // 将该通道的告警状态改为已处理
            if (exitRequest.getChannelId() != null) {
                // A sparse alarm carrying park, channel and the handled status is passed to the
                // update.
                ChannelAlarm channelAlarm = new ChannelAlarm();
                channelAlarm.setParkId(parkId);
                channelAlarm.setChannelCode(exitRequest.getChannelId());
                channelAlarm.setStatus(ChannelAlarm.Status.已处理.getStatus());
                channelAlarmDao.update(channelAlarm);
            }
            // 触发待入场车辆放行
            passEntranceWaitCarServiceImpl.entranceWaitCarPass(exitRequest.getChannelId(), parkId);
        });
    }


    /**
     * Sends nothing when the order or its enter time is missing. Times are cut to int, payStatus
     * carries the order's service status as text, and the JSON is published on the Redis channel
     * "parkToWebscoket".
     */
    private void sendWebsocketMessage(ExitRequest exitRequest, String parkCode, OrderCarInfo carInfo, OrderInfo orderInfo) {
        WebsocketPushData websocketPushData = new WebsocketPushData();
        websocketPushData.setRecordType(2);
        if (orderInfo == null || orderInfo.getEnterTime() == null) {
            return;
        }
        websocketPushData.setEnterTime(orderInfo.getEnterTime().intValue());
        websocketPushData.setExitTime(exitRequest.getExitTime().intValue());
        websocketPushData.setType(exitRequest.getType());
        websocketPushData.setCarType(exitRequest.getCarType());
        websocketPushData.setChannelId(exitRequest.getChannelId());
        // Enter number, exit number and plate colour come from the car info passed in, while times
        // and amounts come from the request.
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
        log.info("sendWebsocketMessage  >> {}",parkCode);

        redisTemplate.convertAndSend("parkToWebscoket",
                JsonUtils.toString(websocketPushData));
    }

}
