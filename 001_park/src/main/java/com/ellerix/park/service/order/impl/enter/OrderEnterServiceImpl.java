/*
 * Records a vehicle entering through a park channel and returns the local order id and the
 * platform order number. enter looks up the channel and its region. A non-master channel of a
 * region with a non-zero parent region is treated as a move between parent and child region, and
 * saveSonOrder and handleOrderSon write or update the two sub-orders. Every other case goes to
 * saveMasterOrder, which writes a main order and its car row. Before a new main order is inserted,
 * checkSamePlate closes in-park orders with a similar plate and may hand blacklisting to a
 * background thread; afterwards saveOrderAfter sends autopay, websocket, visitor-booking and
 * channel-alarm updates.
 */
package com.ellerix.park.service.order.impl.enter;

import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.basics.api.BlacklistService;
import com.ellerix.basics.dao.park.ParkRegionDao;
import com.ellerix.basics.domain.entity.Blacklist;
import com.ellerix.basics.domain.entity.VipType;
import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.basics.domain.entity.park.ParkRegion;
import com.ellerix.cloudcenter.api.month.VipCarService;
import com.ellerix.cloudcenter.api.order.OrderEnterService;
import com.ellerix.cloudcenter.api.order.OrderService;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.constants.ParkVisitMoreType;
import com.ellerix.cloudcenter.domain.enumeration.DownServiceEnum;
import com.ellerix.cloudcenter.domain.enumeration.OrderOddStatusEnum;
import com.ellerix.cloudcenter.domain.enumeration.PncVersionEnum;
import com.ellerix.cloudcenter.domain.order.update.OrderInfoUpdate;
import com.ellerix.cloudcenter.domain.request.EnterRequest;
import com.ellerix.cloudcenter.domain.websocket.WebsocketPushData;
import com.ellerix.common.constants.PlateTypeEnum;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.common.thread.ThreadUtils;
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
import com.ellerix.order.domain.entity.ReenterRecord;
import com.ellerix.order.service.ReenterRecordService;
import com.ellerix.order.service.impl.OrderTrackServiceImpl;
import com.ellerix.park.dao.other.ChannelAlarmDao;
import com.ellerix.park.dao.park.ParkVisitDao;
import com.ellerix.park.domain.entity.ChannelAlarm;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.domain.entity.park.ParkVisit;
import com.ellerix.park.service.other.impl.AutopayServiceImpl;
import com.ellerix.redis.lock.RedissonDistributedLock;
import com.ellerix.third.dao.send.SendinfoDao;
import com.ellerix.third.domain.entity.third.SendInfo;
import com.ellerix.third.service.third.MqPushService;
import com.ellerix.third.utils.RedisUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;
import org.redisson.api.RLock;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Registered as the orderEnterService bean; every field is an injected collaborator, so the class
 * keeps no per-request state between calls.
 */
@Slf4j
@Service("orderEnterService")
public class OrderEnterServiceImpl implements OrderEnterService {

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
    private ParkVisitDao parkVisitDao;
    @Autowired
    private ChannelAlarmDao channelAlarmDao;
    @Autowired
    private ParkRegionDao parkRegionDao;
    @Autowired
    private OrderSonInfoDao orderSonInfoDao;
    @Resource
    private OrderSonCarInfoDao orderSonCarInfoDao;
    /**
     * Used only to publish the entry event on the Redis pub/sub channel parkToWebscoket.
     */
    @Autowired
    private StringRedisTemplate redisTemplate;
    /**
     * Runs blacklist handling and exit notifications on other threads, so they do not join the
     * caller's transaction and their failures do not roll it back.
     */
    @Autowired
    private ThreadPoolExecutor asyncExecutor;
    @Autowired
    private OrderTrackServiceImpl orderTrackService;
    /**
     * Reads the per-park PNC version from the Redis hash pnc:version, which decides whether an
     * order track row is written.
     */
    @Autowired
    private RedisUtils redisUtils;
    @Autowired
    protected MqPushService pushService;
    @Autowired
    protected ReenterRecordService reenterRecordService;
    /**
     * Provides the per park and plate lock that lets only one background thread at a time run
     * blacklist handling for a plate.
     */
    @Autowired
    private RedissonDistributedLock redissonDistributedLock;
    @Autowired
    protected BlacklistService blacklistService;
    @Autowired
    private SendinfoDao sendInfoDao;
    @Autowired
    private VipCarService vipCarService;

    /**
     * Runs in one transaction, so the order, sub-order and car rows and the writes in
     * saveOrderAfter and checkSamePlate commit or roll back together; an exception thrown by a
     * helper, such as the 402 for two child regions, undoes all of them.
     */
    @Override
    @Transactional
    public ObjectResponse<Map<String, Object>> enter(EnterRequest enterRequest, String parkCode) {
        // 查询通道信息
        String channelCode = enterRequest.getChannelId();
        // A null channel id fails with code 400 before any lookup, and an id with no registered
        // device fails with 402; in both cases nothing is written.
        if (null == channelCode) {
            return ObjectResponse.failed("400", "通道不存在");
        }
        ParkInoutdevice parkChannel = parkService.getInoutDeviceByCode(channelCode).getData();
        if (null == parkChannel) {
            return ObjectResponse.failed("402", "channelId未被注册");
        }
        // 查询区域信息
        ParkRegion parkRegion = null == parkChannel.getRegionId() ? null : parkRegionDao.selectById(parkChannel.getRegionId());
        // 订单实体
        long fatherRelationId = 0L;
        // Probe holding only park id and local order id; the order it finds makes a repeated
        // request on the main path return early, and on the sub-order path it is the main order
        // the sub-orders attach to.
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setLocalOrderNum(enterRequest.getOrderId());
        orderInfo.setParkId(enterRequest.getParkId());
        OrderInfo orderInfoExists = orderInfoDao.selectLimitOneOrderByEnterDesc(orderInfo);
        // The assignment inside the condition keeps fatherRelationId for the lookup below, and the
        // master check is read only when the parent id is non-zero. A region without a parent, a
        // master channel, or a channel with no region (parkRegion null) all take the main order
        // path.
        if (parkRegion != null &&
                (fatherRelationId = NumberUtils.toPrimitive(parkRegion.getFatherRelationId())) != 0L &&
                NumberUtils.toPrimitive(parkChannel.getIsMaster()) != 1) {
            // 子区域
            ParkRegion fatherRegion = parkRegionDao.selectById(fatherRelationId);
            // A child region whose parent row is missing fails with 402 before any write.
            if (fatherRegion == null) {
                return ObjectResponse.failed("402", "区域所属主区域不存在");
            }
            ParkRegion originRegion = null, destRegion = null;
            // Only channel type 1 counts as moving from parent into child; any other value is read
            // as leaving the child for the parent. Example: a type 1 channel in child region 12
            // with parent 3 gives origin 3 and destination 12.
            if (parkChannel.getInandoutType().intValue() == 1) {
                originRegion = fatherRegion;
                destRegion = parkRegion;
            } else {
                originRegion = parkRegion;
                destRegion = fatherRegion;
            }
            // On this path the returned value is the destination sub-order, so the response
            // carries the sub-order's local and platform numbers.
            orderInfoExists = saveSonOrder(enterRequest, parkCode, originRegion, destRegion, parkChannel, orderInfoExists);
        } else {
            orderInfoExists = saveMasterOrder(enterRequest, parkCode, parkRegion, parkChannel, orderInfoExists);
        }

        // orderId is the local number sent by the caller; orderNum is the platform number chosen
        // or generated below.
        Map<String, Object> map = new HashMap<>();
        map.put("orderId", orderInfoExists.getLocalOrderNum());
        map.put("orderNum", orderInfoExists.getOrderNum());
        return ObjectResponse.success(map);
    }

    /**
     * Writes the main order and its car row and returns the order. If an order already exists for
     * this park and local id it is returned as it is, so a repeated call with the same orderId
     * writes nothing and sends no notifications.
     */
    private OrderInfo saveMasterOrder(EnterRequest enterRequest,
                                      String parkCode,
                                      ParkRegion parkRegion,
                                      ParkInoutdevice parkChannel,
                                      OrderInfo orderInfoExists) {
        String plateNum = enterRequest.getPlateNum();
        Long parkId = enterRequest.getParkId();
        String orderId = enterRequest.getOrderId();
        // orderId重复时直接返回已有订单
        if (Objects.nonNull(orderInfoExists)) {
            log.info("[车辆入场服务] orderId重复，参数：[{},{}]", parkId, orderId);
            return orderInfoExists;
        }
        // If a sub-order already exists for this local id, the main order takes its order number,
        // so the main order and its sub-orders share one number.
        OrderSonInfo orderSonInfoSearch = new OrderSonInfo();
        orderSonInfoSearch.setLocalOrderNum(orderId);
        orderSonInfoSearch.setParkId(parkId);
        OrderSonInfo orderSonInfo = orderSonInfoDao.selectOneByEntity(orderSonInfoSearch);
        //检查车牌
        checkSamePlate(plateNum, parkCode, parkId, enterRequest);
        OrderInfo orderInfo;
        if (Objects.isNull(orderInfoExists)) {
            orderInfo = new OrderInfo();
        } else {
            orderInfo = orderInfoExists;
        }

        // Copies the same-named request properties; the setters below then override order number,
        // local number, region, flags and status.
        BeanUtils.copyProperties(enterRequest, orderInfo);
        // Precedence of the order number is sub-order, then region, then a freshly generated one.
        // Example: with no stored id, a region orderNum R1 and no sub-order, the number is R1 and
        // hasSon becomes 1.
        String orderNum = (orderInfo.getId() == null
                ? CodeTools.GenerateOrderNum() : orderInfo.getOrderNum());
        if (parkRegion != null && StringUtils.isNotBlank(parkRegion.getOrderNum())) {
            orderNum = parkRegion.getOrderNum();
            orderInfo.setHasSon(1);
        }
        if (!Objects.isNull(orderSonInfo)) {
            orderNum = orderSonInfo.getOrderNum();
            orderInfo.setHasSon(1);
        }
        orderInfo.setOrderNum(orderNum);
        orderInfo.setLocalOrderNum(orderId);
        if (!Objects.isNull(parkRegion)) {
            orderInfo.setRegionId(parkRegion.getId());
        }
        // A no-entry request sets noneEnterFlag to 1 and stores no enter channel; buildCarInfo
        // then also leaves the entry fields of the car row empty.
        if (enterRequest.getNoneEnterFlag()) {
            orderInfo.setNoneEnterFlag(1);
        } else {
            orderInfo.setEnterChannelId(parkChannel.getInandoutCode());
        }
        // Status 1 is the in-park value that checkSamePlate later matches, and it makes
        // buildCarInfo leave the exit fields empty.
        orderInfo.setServiceStatus(1);

        // A duplicate key is retried once with a freshly generated number, even when the number
        // came from the region or a sub-order; a second duplicate propagates and rolls back the
        // transaction.
        try {
            orderService.addOrderInfo(orderInfo);
        } catch (DuplicateKeyException e) {
            // 单号重复重新生成
            orderNum = CodeTools.GenerateOrderNum();
            orderInfo.setOrderNum(orderNum);
            orderService.addOrderInfo(orderInfo);
        }
        log.info("[车辆入场服务] 插入主订单信息表完成，orderNum：{}", orderNum);


        //整理入场信息
        OrderCarInfo carInfo = buildCarInfo(parkCode, enterRequest, orderInfo, parkChannel);
        orderCarInfoDao.insert(carInfo);
        log.info("[车辆入场服务] 插入订单进出场表完成，orderNum：{}", orderNum);
        // An order track row is written only for parks with isInterior 1 and a non-zero nestType
        // whose cached PNC version ranks below PncVersionEnum.版本7. If the park lookup fails or no
        // version is cached, no row is written.
        ObjectResponse<Park> parkResp = parkService.findByParkId(orderInfo.getParkId());
        if (ObjectResponse.isSuccess(parkResp)
                && NumberUtils.toPrimitive(parkResp.getData().getIsInterior()) == 1
                && NumberUtils.toPrimitive(parkResp.getData().getNestType()) != 0) {
            String version = redisUtils.hGet("pnc:version", String.valueOf(orderInfo.getParkId()), String.class);
            if (version != null && PncVersionEnum.getIndex(version) < PncVersionEnum.版本7.getIndex()) {
                OrderTrack orderTrack = new OrderTrack()
                        .setRecordType(1)
                        .setParkId(orderInfo.getParkId())
                        .setRegionId(orderInfo.getRegionId())
                        .setChannelName(carInfo.getEnterNo())
                        .setOrderNum(orderInfo.getOrderNum())
                        .setEnexTime(enterRequest.getEnterTime())
                        .setPlateNum(enterRequest.getPlateNum())
                        .setType(orderInfo.getType())
                        .setImage(carInfo.getEnterImage())
                        .setInoutEvent(0);
                orderTrackService.save(orderTrack);
            }
        }
        //入场通知和业务处理
        saveOrderAfter(parkId, orderNum, parkCode, plateNum, enterRequest, carInfo);
        return orderInfo;
    }

    /**
     * 保存子订单
     *
     * @param enterRequest  请求参数
     * @param parkCode      车场编号
     * @param originRegion  驶离区域
     * @param destRegion    入场区域
     * @param parkChannel   通道信息
     * @param mainOrderInfo 主单信息
     * @return OrderSonInfo
     */
    private OrderInfo saveSonOrder(EnterRequest enterRequest,
                                   String parkCode,
                                   ParkRegion originRegion,
                                   ParkRegion destRegion,
                                   ParkInoutdevice parkChannel,
                                   OrderInfo mainOrderInfo) {
        // Only sub-orders in status 1 or 2 are considered. When a region has several, the later
        // one in the list wins the merge, so each region maps to at most one sub-order.
        List<OrderSonInfo> orderSonInfos = orderSonInfoDao.selectList(Wrappers.lambdaQuery(OrderSonInfo.class)
                .eq(OrderSonInfo::getParkId, enterRequest.getParkId())
                .eq(OrderSonInfo::getLocalOrderNum, enterRequest.getOrderId())
                .in(OrderSonInfo::getServiceStatus, 1, 2));
        Map<Long, OrderSonInfo> orderSonInfoMap = orderSonInfos.stream().collect(Collectors.toMap(OrderSonInfo::getRegionId, Function.identity(), (older, newer) -> newer, HashMap::new));
        OrderSonInfo originOrderSon = orderSonInfoMap.get(originRegion.getId());
        OrderSonInfo destOrderSon = orderSonInfoMap.get(destRegion.getId());

        // Stays null unless the main order is created below; handleOrderSon loads the main car row
        // by order number only when it needs it.
        OrderCarInfo mainCarInfo = null;
        // 主订单不存在，那么两个子订单都是第一次入场，需要补充主订单和子车辆订单
        if (Objects.isNull(mainOrderInfo)) {
            // No main order yet: one is created with a new number, status 1, hasSon 1 and
            // noneEnterFlag 1, so its car row gets no entry fields from buildCarInfo.
            mainOrderInfo = new OrderInfo();
            BeanUtils.copyProperties(enterRequest, mainOrderInfo);
            mainOrderInfo
                    .setOrderNum(CodeTools.GenerateOrderNum())
                    .setLocalOrderNum(enterRequest.getOrderId())
                    .setServiceStatus(1)
                    .setHasSon(1)
                    .setNoneEnterFlag(1);
            String regionName = null;
            // The main order belongs to whichever side has no parent. Since one side is the parent
            // fetched in enter, the 402 is thrown only when that parent itself has a parent, and
            // the transaction then rolls back.
            if (NumberUtils.toPrimitive(originRegion.getFatherRelationId()) == 0) {
                mainOrderInfo.setRegionId(originRegion.getId());
                regionName = originRegion.getRegionName();
            } else if (NumberUtils.toPrimitive(destRegion.getFatherRelationId()) == 0) {
                mainOrderInfo.setRegionId(destRegion.getId());
                regionName = destRegion.getRegionName();
            } else {
                throw new ResponseBodyException("402", "两个子区域无法切换");
            }
            if (NumberUtils.toPrimitive(mainOrderInfo.getNoneEnterFlag()) == 0) {
                mainOrderInfo.setEnterChannelId(parkChannel.getInandoutCode());
            }
            orderService.addOrderInfo(mainOrderInfo);
            log.info("[车辆入场服务] 补充主订单信息完成，orderNum：{}，区域名称：{}", mainOrderInfo.getOrderNum(), regionName);
            // 整理主车辆入场信息
            mainCarInfo = buildCarInfo(parkCode, enterRequest, mainOrderInfo, parkChannel);
            orderCarInfoDao.insert(mainCarInfo);
            log.info("[车辆入场服务] 补充主订单车辆信息完成，orderNum：{}，区域名称：{}", mainOrderInfo.getOrderNum(), regionName);

            //入场通知和业务处理
            saveOrderAfter(enterRequest.getParkId(), mainOrderInfo.getOrderNum(), parkCode, enterRequest.getPlateNum(), enterRequest, mainCarInfo);
        } else if (NumberUtils.toPrimitive(mainOrderInfo.getHasSon()) == 0) {
            mainOrderInfo.setHasSon(1);
            OrderInfo updateMain = new OrderInfo()
                    .setId(mainOrderInfo.getId())
                    .setHasSon(1);
            orderInfoDao.updateById(updateMain);
        }

        // The holder is shared between both calls, so the main car row is queried at most once
        // even if both regions need it.
        OrderCarInfoWrapper mainCarInfoRef = new OrderCarInfoWrapper();
        mainCarInfoRef.orderCarInfo = mainCarInfo;
        // The origin side is handled first with status 2 and the destination side with status 1.
        // The destination sub-order is what the caller returns.
        originOrderSon = handleOrderSon(parkCode, enterRequest, originRegion, parkChannel, mainOrderInfo, mainCarInfoRef, originOrderSon, 2);
        destOrderSon = handleOrderSon(parkCode, enterRequest, destRegion, parkChannel, mainOrderInfo, mainCarInfoRef, destOrderSon, 1);
        return destOrderSon;
    }

    /**
     * Creates or updates the sub-order of one region for one crossing and returns it.
     * serviceStatus 1 means the car entered this region and writes entry data and possibly a track
     * row; any other value records leaving and writes exit data.
     */
    private OrderSonInfo handleOrderSon(String parkCode,
                                        EnterRequest enterRequest,
                                        ParkRegion parkRegion,
                                        ParkInoutdevice parkChannel,
                                        OrderInfo mainOrderInfo,
                                        OrderCarInfoWrapper mainOrderCar,
                                        OrderSonInfo orderSonInfo,
                                        int serviceStatus) {
        if (orderSonInfo == null) {
            orderSonInfo = new OrderSonInfo();
            OrderSonCarInfo orderSonCarInfo = null;
            // For the region the main order belongs to, the sub-order and its car row are copied
            // from the main order and main car row, so they repeat the main entry data.
            if (mainOrderInfo.getRegionId().equals(parkRegion.getId())) {
                BeanUtils.copyProperties(mainOrderInfo, orderSonInfo);
                orderSonCarInfo = new OrderSonCarInfo();
                if (mainOrderCar.orderCarInfo == null) {
                    // 查询主车辆信息
                    mainOrderCar.orderCarInfo = orderCarInfoDao.selectByOrderNum(mainOrderInfo.getOrderNum());
                }
                BeanUtils.copyProperties(mainOrderCar.orderCarInfo, orderSonCarInfo);
            } else {
                // For the other region the sub-order is built from the request and carries the
                // main order's number and the request's local id.
                BeanUtils.copyProperties(enterRequest, orderSonInfo);
                orderSonInfo
                        .setRegionId(parkRegion.getId())
                        .setOrderNum(mainOrderInfo.getOrderNum())
                        .setLocalOrderNum(enterRequest.getOrderId());
            }
            orderSonInfo.setServiceStatus(serviceStatus);
            // The entering side gets the request's enter time as its enter time. A leaving
            // sub-order gets it as its exit time only when it is not the main order's region; the
            // main region's copy keeps the main order's times.
            if (serviceStatus == 1) {
                orderSonInfo.setEnterTime(enterRequest.getEnterTime());
            } else if (!mainOrderInfo.getRegionId().equals(orderSonInfo.getRegionId())) {
                // 非主区域的子订单记录出场时间
                orderSonInfo.setExitTime(enterRequest.getEnterTime());
            }
            // Inserted before the car row because the car row takes its orderSonId from this
            // sub-order's id.
            orderSonInfoDao.insertWithPlateNum2(orderSonInfo);
            if (orderSonCarInfo == null) {
                // The cast holds because buildCarInfo creates an OrderSonCarInfo whenever it is
                // given an OrderSonInfo.
                orderSonCarInfo = (OrderSonCarInfo) buildCarInfo(parkCode, enterRequest, orderSonInfo, parkChannel);
            }
            orderSonCarInfo.setOrderSonId(orderSonInfo.getId());
            // Plate color is overwritten only when the request sends a non-empty value; otherwise
            // the copied or built value stays.
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(enterRequest.getPlateColor())) {
                orderSonCarInfo.setPlateColor(enterRequest.getPlateColor());
            }
            orderSonCarInfoDao.insert(orderSonCarInfo);
        } else {
            // For an existing sub-order, entering goes through setInPark; leaving writes only
            // status, the exit time (outside the main region) and the exit fields of its car row.
            if (serviceStatus == 1) {
                // 入场设置
                orderSonInfoDao.setInPark(orderSonInfo.getId());
            } else {
                OrderSonInfo updateOrderSon = new OrderSonInfo();
                updateOrderSon
                        .setId(orderSonInfo.getId())
                        .setServiceStatus(serviceStatus);
                if (!mainOrderInfo.getRegionId().equals(orderSonInfo.getRegionId())) {
                    updateOrderSon.setExitTime(enterRequest.getEnterTime());
                }

                // The exit data come from this channel and the request, with the image path
                // completed by fillImage.
                OrderSonCarInfo updateOrderSonCarInfo = new OrderSonCarInfo();
                updateOrderSonCarInfo
                        .setOrderSonId(orderSonInfo.getId())
                        .setExitNo(parkChannel.getInandoutName())
                        .setExitChannelId(parkChannel.getInandoutCode())
                        .setExitImage(this.fillImage(enterRequest.getEnterImage(), parkCode))
                        .setSmallExitImage(enterRequest.getSmallImage())
                        .setExitReliability(enterRequest.getReliability());
                if (org.apache.commons.lang3.StringUtils.isNotEmpty(enterRequest.getPlateColor())) {
                    updateOrderSonCarInfo.setPlateColor(enterRequest.getPlateColor());
                }
                orderSonInfoDao.updateById(updateOrderSon);
                orderSonCarInfoDao.updateByOrderSonId(updateOrderSonCarInfo);
            }
        }
        // Track rows are written only for the entering side, under the same park and version
        // conditions as the main path, with the version looked up by the region's park id.
        if (serviceStatus == 1) {
            ObjectResponse<Park> parkResp = parkService.findByParkId(enterRequest.getParkId());
            if (ObjectResponse.isSuccess(parkResp)
                    && NumberUtils.toPrimitive(parkResp.getData().getIsInterior()) == 1
                    && NumberUtils.toPrimitive(parkResp.getData().getNestType()) != 0) {
                String version = redisUtils.hGet("pnc:version", String.valueOf(parkRegion.getParkId()), String.class);
                if (version != null && PncVersionEnum.getIndex(version) < PncVersionEnum.版本7.getIndex()) {
                    OrderTrack orderTrack = new OrderTrack()
                            .setRecordType(1)
                            .setParkId(parkRegion.getParkId())
                            .setOrderNum(orderSonInfo.getOrderNum())
                            .setRegionId(parkRegion.getId())
                            .setType(orderSonInfo.getType())
                            .setChannelName(parkChannel.getInandoutName())
                            .setEnexTime(enterRequest.getEnterTime())
                            .setPlateNum(enterRequest.getPlateNum())
                            .setImage(this.fillImage(enterRequest.getEnterImage(), parkCode))
                            .setInoutEvent(0);
                    orderTrackService.save(orderTrack);
                }
            }
        }
        return orderSonInfo;
    }

    /**
     * Builds an unsaved car row whose class follows the order's class. It needs serviceStatus to
     * be set. A status other than 1 fills the exit fields, and a noneEnterFlag of 0 or null fills
     * the entry fields, both from the same channel and image. Example: a new status 2 sub-order
     * with noneEnterFlag 1 gets only exit fields.
     */
    private OrderCarInfo buildCarInfo(String parkCode, EnterRequest request, OrderInfo orderInfo, ParkInoutdevice parkChannel) {
        OrderCarInfo orderCarInfo;
        if (orderInfo instanceof OrderSonInfo) {
            orderCarInfo = new OrderSonCarInfo();
        } else {
            orderCarInfo = new OrderCarInfo();
        }
        BeanUtils.copyProperties(request, orderCarInfo);
        // The order number is set after the property copy, so the order's number always replaces
        // any value copied from the request.
        orderCarInfo.setOrderNum(orderInfo.getOrderNum());
        //补齐图片信息
        String imgFileName = this.fillImage(request.getEnterImage(), parkCode);

        if (orderInfo.getServiceStatus().intValue() != 1) {
            orderCarInfo.setExitNo(parkChannel.getInandoutName());
            orderCarInfo.setExitChannelId(parkChannel.getInandoutCode());
            orderCarInfo.setExitImage(imgFileName);
            orderCarInfo.setSmallExitImage(request.getSmallImage());
            orderCarInfo.setExitReliability(request.getReliability());
        }
        if (NumberUtils.toPrimitive(orderInfo.getNoneEnterFlag()) == 0) {
            orderCarInfo.setEnterNo(parkChannel.getInandoutName());
            orderCarInfo.setEnterChannelId(parkChannel.getInandoutCode());
            orderCarInfo.setEnterImage(imgFileName);
            orderCarInfo.setSmallEnterImage(request.getSmallImage());
            orderCarInfo.setEnterReliability(request.getReliability());
            orderCarInfo.setEnterWay(request.getInoutEvent());
            orderCarInfo.setEnterOperAccount(request.getOperAccount());
            orderCarInfo.setEnterTerminal(request.getExTerminal());
        }
        return orderCarInfo;
    }

    /*
    补齐图片路径，车厂代码/image/年月/日/文件名
    例：3501/image/202001/01/aaaa.jpg
     */
    private String fillImage(String image, String parkCode) {
        // A blank name, or one already containing /image/, is returned unchanged, so a completed
        // path is never prefixed twice. The date part is the server's current date at call time,
        // not the request's enter time.
        if (StringUtils.isNotBlank(image) && !image.contains("/image/")) {
            String date = DateTools.getFormat("yyyy-MM-dd", new Date());
            String[] ymd = date.split("-");
            image = parkCode + "/image/" + ymd[0] + ymd[1] + "/" + ymd[2] + "/" + image;
        }
        return image;
    }

    /**
     * Mutable holder that lets the first handleOrderSon call pass a lazily loaded main car row on
     * to the second.
     */
    private static class OrderCarInfoWrapper {
        OrderCarInfo orderCarInfo;
    }

    /**
     * 进场信息保存后，返回值之前的处理
     */
    protected void saveOrderAfter(Long parkId, String orderNum, String parkCode, String plateNum, EnterRequest
            enterRequest, OrderCarInfo carInfo) {
        //自动缴费通知
        autopayService.enterNotify(parkId, orderNum, parkCode, plateNum, enterRequest.getEnterTime(), enterRequest.getType());
        //更新websocket消息
        sendWebsocketMessage(enterRequest, parkCode, carInfo);
        //更新访客预约表状态
        ParkVisit parkVisit = parkVisitDao.selectVisitByParkidPlate(parkId, plateNum, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        // The booking is found by park, plate and the current time formatted as a string. A match
        // gets status 2 and the order number; a booking of type ONE also has inoutNum reset to 0.
        if (parkVisit != null) {
            parkVisit.setVisitStatus(2); // 已进场
            if (ParkVisitMoreType.ONE.getType().equals(parkVisit.getInoutMore())) {
                parkVisit.setInoutNum(0);
            }
            parkVisit.setOrderNum(orderNum);
            // Math.toIntExact throws ArithmeticException if the enter time does not fit in an int,
            // which rolls back the entry transaction.
            parkVisit.setEnterTime(Math.toIntExact(enterRequest.getEnterTime()));
            parkVisitDao.updateVisit(parkVisit);
            log.info("[车辆入场服务] 更新访客预约表完成，orderNum：{},parkVisit:{}", orderNum, parkVisit);
        }
        //处理通道异常警报
        if (enterRequest.getChannelId() != null) {
            // A successful entry through the channel sets the 已处理 status on the alarm matched by
            // park and channel code.
            ChannelAlarm channelAlarm = new ChannelAlarm();
            channelAlarm.setParkId(parkId);
            channelAlarm.setChannelCode(enterRequest.getChannelId());
            channelAlarm.setStatus(ChannelAlarm.Status.已处理.getStatus());
            channelAlarmDao.update(channelAlarm);
        }
    }

    /**
     * 更新websocket消息
     */
    private void sendWebsocketMessage(EnterRequest enterRequest, String parkCode, OrderCarInfo carInfo) {
        // Enter time is narrowed to int, and the plate color and order number come from the built
        // car row rather than the request.
        WebsocketPushData websocketPushData = new WebsocketPushData();
        websocketPushData.setRecordType(1);
        websocketPushData.setEnterTime(enterRequest.getEnterTime().intValue());
        websocketPushData.setType(enterRequest.getType());
        websocketPushData.setCarType(enterRequest.getCarType());
        websocketPushData.setChannelId(enterRequest.getChannelId());
        websocketPushData.setEnterNo(carInfo.getEnterNo());
        websocketPushData.setParkCode(parkCode);
        websocketPushData.setPlateNum(enterRequest.getPlateNum());
        websocketPushData.setPlateColor(carInfo.getPlateColor());
        websocketPushData.setOrderNum(carInfo.getOrderNum());
        String data = JsonUtils.toString(websocketPushData);
        log.info("sendWebsocketMessage redis消息订阅内容 {}", data);
        // Redis publish is fire-and-forget: subscribers connected at that moment receive it, and
        // nothing is stored or retried.
        redisTemplate.convertAndSend("parkToWebscoket", data);
    }

    /**
     * 检查车场内是否有相似车牌在场，有则按重复入场处理
     */
    private void checkSamePlate(String plateNum, String parkCode, Long parkId, EnterRequest enterRequest) {
        // 不处理未识别车牌号
        if (Objects.equals(plateNum, "未识别")) {
            return;
        }
        // 不处理无牌车
        if (Objects.equals(plateNum, "无牌车")) {
            return;
        }
        // Searches with the plate minus its first character, so in-park plates that differ only
        // there can match; for example, a plate X12345 searches with 12345. The plate must be
        // non-null and non-empty, or substring throws.
        String part = plateNum.substring(1);
        OrderInfo orderInfo_res = orderInfoDao.fuzzyInParkPlate2(parkId, part);//是否是存在在场中的车辆
        if (orderInfo_res != null) {
            log.info("[车辆入场服务] 重复入场，当前车牌号：{}，已在场车牌号：{}", plateNum, orderInfo_res.getPlateNum());
            // 异常订单处理
            OrderCarInfo orderCarInfo = orderCarInfoDao.selectByOrderNum(orderInfo_res.getOrderNum());
            // An in-park order whose car row has enterWay 5 is left untouched, and nothing below
            // runs.
            if (orderCarInfo != null && Integer.valueOf(5).equals(orderCarInfo.getEnterWay())) {
                return;
            }

            // Every status 1 order in this park with the matched plate becomes status 4 with the
            // duplicate-entry odd status, and its exit time is set to the matched order's enter
            // time.
            OrderInfoUpdate orderInfoUpdate = new OrderInfoUpdate();
            // 更新新数据
            OrderInfo orderInfoNeo = new OrderInfo();
            orderInfoNeo.setServiceStatus(4);
            orderInfoNeo.setOddStatus(OrderOddStatusEnum.重复入场.getVal());
            orderInfoNeo.setExitTime(orderInfo_res.getEnterTime());
            orderInfoUpdate.setNeo(orderInfoNeo);
            // 条件
            OrderInfo orderInfoOld = new OrderInfo();
            orderInfoOld.setServiceStatus(1);
            orderInfoOld.setParkId(parkId);
            orderInfoOld.setPlateNum(orderInfo_res.getPlateNum());
            orderInfoUpdate.setOld(orderInfoOld);

            // 修改
            orderInfoDao.updateStatus(orderInfoUpdate);
            // 加入端网云黑名单需同时满足: 不是月卡车、不是免费VIP、距上次入场超过5分钟、不是遥控器开闸
            boolean isType = !PlateTypeEnum.月卡车.getType().equals(enterRequest.getType());
            boolean notVip = !PlateTypeEnum.VIP车辆.getType().equals(enterRequest.getType());
            if (PlateTypeEnum.VIP车辆.getType().equals(enterRequest.getType())) {
                ObjectResponse<VipType> objectResponse = vipCarService.getRecentVipCar(parkId, plateNum, null);
                if (ObjectResponse.isSuccess(objectResponse) && !Objects.equals(1, objectResponse.getData().getType())) {
                    notVip = true;
                }
            }
            // Integer division of the second difference by 60: a gap of 299 seconds gives 4 and
            // fails the check, and 300 seconds gives 5 and passes. A negative gap always fails.
            boolean isGtFiveMin = ((enterRequest.getEnterTime() - orderInfo_res.getEnterTime()) / 60 >= 5);
            if (isType && notVip && isGtFiveMin && (2 != NumberUtils.toPrimitive(enterRequest.getInoutEvent()))) {
                // 保存重复日志
                ReenterRecord reenterRecord = ReenterRecord.builder()
                        .orderNum(orderInfo_res.getOrderNum())
                        .parkId(parkId)
                        .plateNum(orderInfo_res.getPlateNum())
                        .carType(orderInfo_res.getCarType())
                        .enterTime(orderInfo_res.getEnterTime())
                        .exitTime(orderInfo_res.getEnterTime())
                        .build();
                reenterRecordService.addReenterRecord(reenterRecord);
                // 车场参数获取
                ObjectResponse<ParkConfig> configObj = parkService.getParkConfig(parkCode);
                if (ObjectResponse.isSuccess(configObj) && Objects.nonNull(configObj.getData())) {
                    ParkConfig config = configObj.getData();
                    // Background blacklisting runs only when the park config enables it and sets a
                    // positive reenter threshold; a failed config lookup skips it.
                    if (Objects.equals(1, config.getEnableReenterBlack())
                            && Objects.nonNull(config.getReenterBlackTime())
                            && config.getReenterBlackTime() > 0) {
                        // The lock is tried with no wait and a 2-second lease, so a second
                        // duplicate entry of the same plate inside that window skips blacklisting.
                        // Any exception is only logged and never reaches the entry request.
                        asyncExecutor.execute(ThreadUtils.wrapTrace(() -> {
                            try {
                                // 黑名单处理 - 锁，获取不到代表线程正在处理
                                RLock lock = redissonDistributedLock.getLock("lock:blacklist:" + parkId + ":" + plateNum);
                                if (!lock.tryLock(0, 2, TimeUnit.SECONDS)) {
                                    log.info("端网云黑名单其他线程正在处理|{}|{}", parkId, plateNum);
                                    return;
                                }
                                asyncBlackListHandle(reenterRecord, parkId, plateNum, config.getReenterBlackTime());
                            } catch (Exception e) {
                                log.error("端网云黑名单处理失败, plateNum[{}]", plateNum);
                            }
                        }));
                    }
                }
            } else {
                log.info("[端网云车辆入场服务] 重复入场不符合加入黑名单条件, " +
                        " 不是遥控器[{}], 超过5分钟[{}]", enterRequest.getInoutEvent(), isGtFiveMin);
            }

            // Sub-orders of the closed order are marked with the same exit time and
            // duplicate-entry status.
            if (Objects.equals(1, orderInfo_res.getHasSon())) {
                orderSonInfoDao.setException(orderInfo_res.getOrderNum(), orderInfoNeo.getExitTime(), OrderOddStatusEnum.重复入场.getVal());
            }
            // The in-memory copy is pushed with exit time equal to its enter time; the exit time
            // is then changed to now before the autopay task is queued, so the asynchronous exit
            // notification sees the current time.
            orderInfo_res.setServiceStatus(4);
            orderInfo_res.setOddStatus(OrderOddStatusEnum.重复入场.getVal());
            orderInfo_res.setExitTime(orderInfo_res.getEnterTime()); // 出场时间为原入场时间
            // 推送
            pushService.pushOrderExit(orderInfo_res);
            // 修改出场时间为当前时间
            orderInfo_res.setExitTime(DateTools.unixTimestamp());
            asyncExecutor.execute(ThreadUtils.wrapTrace(() -> autopayService.exitNotify(orderInfo_res, parkCode)));
        }
    }


    /**
     * Counts this plate's reenter records in the park that are not yet linked to a blacklist
     * (blackId 0), leaving out records of the current order, and adds one for the current entry.
     * Example: a threshold of 3 with two earlier unlinked records gives 3, which triggers
     * blacklisting.
     */
    @Transactional(rollbackFor = Exception.class)
    public void asyncBlackListHandle(ReenterRecord reenterRecord, Long parkId, String plateNum, Integer reenterBlackTime) {
        int count = Math.toIntExact(reenterRecordService.count(Wrappers.lambdaQuery(ReenterRecord.class)
                .eq(ReenterRecord::getParkId, parkId)
                .eq(ReenterRecord::getPlateNum, plateNum)
                .eq(ReenterRecord::getBlackId, 0)
                .ne(ReenterRecord::getOrderNum, reenterRecord.getOrderNum())));
        count++;
        if (count >= reenterBlackTime) {
            // 已有有效黑名单时累加次数
            ObjectResponse<Blacklist> blackListObj = blacklistService.getValidByPlate(parkId, plateNum);
            // When a valid blacklist exists, one created for repeated entry (operateType 2) is
            // left unchanged. Any other gets the new repeat count, and all unlinked records of the
            // plate are linked to it.
            if (ObjectResponse.isSuccess(blackListObj)) {
                Blacklist blacklist = blackListObj.getData();
                Blacklist newBlackList = new Blacklist();
                newBlackList.setId(blacklist.getId());
                newBlackList.setRepeatNumbers(count);
                if (Integer.valueOf(2).equals(blacklist.getOperateType())) {
                    log.info("[端网云重复入场] 黑名单已添加, 直接返回, [{}]", blacklist);
                    return;
                }
                blacklistService.updateById(newBlackList);
                ReenterRecord reenterRecord2 = new ReenterRecord();
                reenterRecord2.setBlackId(blacklist.getId().longValue());
                reenterRecordService.update(reenterRecord2, new LambdaUpdateWrapper<ReenterRecord>()
                        .eq(ReenterRecord::getParkId, parkId)
                        .eq(ReenterRecord::getPlateNum, plateNum)
                        .eq(ReenterRecord::getBlackId, 0));
            } else {
                // 无有效黑名单时新增
                Blacklist blacklist = Blacklist.builder()
                        .parkId(parkId)
                        .plate(plateNum)
                        .owner(plateNum)
                        .carType(reenterRecord.getCarType())
                        .type(1)
                        .status(0)
                        .operateType(2) // 操作类型: 重复入场
                        .repeatNumbers(count)
                        .operAccount("system")
                        .build();
                ObjectResponse<Integer> response = blacklistService.addBlackList(blacklist);
                if (ObjectResponse.isSuccess(response)) {
                    ReenterRecord reenterRecord2 = new ReenterRecord();
                    reenterRecord2.setBlackId(blacklist.getId().longValue());
                    reenterRecordService.update(reenterRecord2, new LambdaUpdateWrapper<ReenterRecord>()
                            .eq(ReenterRecord::getParkId, parkId)
                            .eq(ReenterRecord::getPlateNum, plateNum)
                            .eq(ReenterRecord::getBlackId, 0));
                    SendInfo sendInfo = new SendInfo(parkId, reenterRecord2.getBlackId(), DownServiceEnum.黑名单下发.getServiceType());
                    sendInfoDao.insert(sendInfo);
                }
            }
        }
    }

}
