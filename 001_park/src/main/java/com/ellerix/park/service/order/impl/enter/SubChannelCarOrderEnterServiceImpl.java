/*
 * Records a vehicle entering a sub-region (an inner area) through one of that region's channels,
 * and keeps a park-level main order consistent with per-region son orders. enter validates the
 * car, runs orderHandle inside one transaction and saves a track record. It then hands asyncHandle
 * to a pool thread, to run only after the commit. orderHandle finds or creates the main order,
 * opens or reopens the son order for the channel's region, and closes or creates the son order for
 * the region being left. It collects free-space changes along the way and applies them at its end.
 * checkSamePlate replaces the inherited duplicate check with one that looks at son orders instead
 * of main orders.
 */
package com.ellerix.park.service.order.impl.enter;

import com.ellerix.basics.dao.park.ParkRegionDao;
import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.basics.domain.entity.park.ParkRegion;
import com.ellerix.cloudcenter.domain.charge.dto.OrderSumFeeDto;
import com.ellerix.cloudcenter.domain.enumeration.OrderOddStatusEnum;
import com.ellerix.cloudcenter.domain.request.CarEnterRequest;
import com.ellerix.cloudcenter.domain.response.p2c.CarEnterResult;
import com.ellerix.common.constants.PlateTypeEnum;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.common.thread.ThreadUtils;
import com.ellerix.common.utils.CodeTools;
import com.ellerix.common.utils.DateTools;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.order.dao.OrderCarInfoDao;
import com.ellerix.order.dao.OrderInfoDao;
import com.ellerix.order.dao.OrderPayDao;
import com.ellerix.order.dao.OrderSonCarInfoDao;
import com.ellerix.order.dao.OrderSonInfoDao;
import com.ellerix.order.domain.entity.OrderCarInfo;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.order.domain.entity.OrderPay;
import com.ellerix.order.domain.entity.OrderSonCarInfo;
import com.ellerix.order.domain.entity.OrderSonInfo;
import com.ellerix.order.service.impl.OrderSonInfoServiceImpl;
import com.ellerix.park.domain.vo.RegionFreeSpaceUpdateVo;
import com.ellerix.park.service.order.impl.OrderServiceImpl;
import com.ellerix.park.service.report.ReportParamHolder;
import com.ellerix.third.service.third.MqPushService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ThreadPoolExecutor;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * 子区域通道创建入场订单
 *
 */
@Service
public class SubChannelCarOrderEnterServiceImpl extends CommonEnterImpl {

    private static final Logger log = LoggerFactory.getLogger(SubChannelCarOrderEnterServiceImpl.class);

    @Autowired
    private OrderInfoDao orderInfoDao;
    @Resource
    private OrderCarInfoDao orderCarInfoDao;
    @Autowired
    private OrderSonInfoDao orderSonInfoDao;
    /**
     * Used by checkSamePlate to list in-service son orders and to update them in one batch.
     */
    @Autowired
    private OrderSonInfoServiceImpl orderSonInfoService;
    @Resource
    private OrderSonCarInfoDao orderSonCarInfoDao;
    @Autowired
    private OrderServiceImpl orderService;
    @Autowired
    private ParkRegionDao regionDao;
    /**
     * Runs the post-commit asyncHandle and the monthly-card exit handling off the request thread;
     * every task is wrapped with ThreadUtils.wrapTrace first.
     */
    @Autowired
    private ThreadPoolExecutor asyncExecutor;
    /**
     * Sends the son-order entry message; mqPushService, of the same type, is the one used for
     * free-space pushes.
     */
    @Autowired
    private MqPushService pushService;
    /**
     * Queried by setOrderSonPrice to sum the fees charged and paid on a main order.
     */
    @Autowired
    private OrderPayDao orderPayDao;
    @Autowired
    private MqPushService mqPushService;

    /**
     * The whole method runs in one transaction. A ResponseBodyException thrown from validation or
     * from orderHandle, such as a park with no outer region, rolls back every order, son order and
     * car-info row written here. The returned order number is the one orderHandle settled on,
     * which may be a matched existing order or a newly generated one.
     */
    @Transactional
    public ObjectResponse<CarEnterResult> enter(final CarEnterRequest enterRequest, ReportParamHolder paramHolder) {
        //1、校验停车场信息
        Long parkId = enterRequest.getParkId();

        //2、校验车辆的车牌、类型是否正确
        String plateNum = enterRequest.getPlateNum();
        validateCarInfo(enterRequest,plateNum,parkId);
        // Must run before saveTrack and before the result is built, because it rewrites the
        // request's order number, and on a fuzzy match its plate, which both of them read.
        orderHandle(enterRequest,paramHolder);
        enterRequest.setAddedOrder(true);
        // The track is stored against the entry channel's region, not against the main order's
        // region.
        saveTrack(enterRequest, paramHolder.getParkChannel().getRegionId());
        //后置处理
        TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
            @Override
            public void afterCommit() {
                // Registering a synchronization needs an active Spring transaction, which the
                // @Transactional proxy supplies. asyncHandle therefore runs on the pool only after
                // the rows above are committed, and not at all if the transaction rolls back.
                asyncExecutor.execute(ThreadUtils.wrapTrace(() -> asyncHandle(enterRequest)));
            }
        });
        CarEnterResult result = new CarEnterResult();
        result.setOrderNum(enterRequest.getOrderNum());
        return ObjectResponse.success(result);
    }

    /**
     * Always returns true; failures surface as exceptions. regionId is the region the entry
     * channel belongs to, i.e. the inner area being entered. Free-space changes are gathered in
     * freeSpaceUpdateVos and written once at the end, so a later branch can still discard them.
     */
    private boolean orderHandle(CarEnterRequest enterRequest,ReportParamHolder paramHolder) {
        Long parkId = enterRequest.getParkId();
        ParkInoutdevice parkChannel = paramHolder.getParkChannel();
        Long regionId = parkChannel.getRegionId();
        String channelCode = enterRequest.getInandoutCode();

        List<RegionFreeSpaceUpdateVo> freeSpaceUpdateVos = new ArrayList<>();

        // An exact plate match on an order currently in the park means the car already came in
        // through the park's outer entrance.
        ObjectResponse<OrderInfo> infoObjectResponse = orderService.findInParkId(enterRequest.getPlateNum(),enterRequest.getParkId());
        OrderInfo orderInfo = infoObjectResponse.getData();
        boolean hasMainOrderEnter = true;
        String orderNum;
        // Marks the main order as having son orders before it is written back.
        if (orderInfo != null) {
            orderNum = orderInfo.getOrderNum();
            orderInfo.setHasSon(1);
            enterRequest.setOrderNum(orderInfo.getOrderNum());
            orderInfoDao.updateByOrderNum(orderInfo);
        } else {
            // With no exact match, a fuzzy plate match through this channel is tried; a hit adopts
            // the stored order's plate.
            ObjectResponse<OrderInfo> orderInfoObjectResponse = orderService.fuzzyPlate(enterRequest.getParkId(), channelCode, enterRequest.getPlateNum());
            if (ObjectResponse.isSuccess(orderInfoObjectResponse)) {
                orderInfo = orderInfoObjectResponse.getData();
                orderNum = orderInfo.getOrderNum();
                // The request's plate is replaced so that the son orders and car info written
                // below carry the main order's plate.
                enterRequest.setPlateNum(orderInfo.getPlateNum());
                enterRequest.setOrderNum(orderInfo.getPlateNum());
                orderInfo.setHasSon(1);
                orderInfoDao.updateByOrderNum(orderInfo);
                log.info("[端云-子区域通道车辆入场服务] 模糊匹配到订单：{}", orderInfo);
            } else {
                // No main order exists, so one is created in the outer region. hasMainOrderEnter
                // becomes false, which later marks the son orders with noneEnterFlag and blanks
                // their copied entry data.
                hasMainOrderEnter = false;
                orderNum = enterRequest.getOrderNum();
                //插入主订单信息
                orderInfo = new OrderInfo();
                BeanUtils.copyProperties(enterRequest, orderInfo);
                orderInfo.setOrderNum(orderNum);
                orderInfo.setHasSon(1);
                // The new main order must belong to the park's outer region; without one the whole
                // entry is rejected with code 400 and rolled back.
                ParkRegion parkRegion = regionDao.selectOutByParkid(enterRequest.getParkId());
                if (parkRegion == null) {
                    log.warn("[端云-补主订单信息] 无外区域数据，参数：{}",enterRequest);
                    throw new ResponseBodyException("400","车场缺少外区域");
                }
                orderInfo.setRegionId(parkRegion.getId());
                //校验车类型识别
                CarEnterRequest bigParkEnterRequest = new CarEnterRequest();
                // validateType works on a throwaway request so that the type and description
                // resolved for the outer region do not overwrite the type already checked on
                // enterRequest.
                bigParkEnterRequest.setType(orderInfo.getType());
                validateType(bigParkEnterRequest,orderInfo.getPlateNum(), orderInfo.getParkId(), parkRegion.getId());
                orderInfo.setType(bigParkEnterRequest.getType());
                orderInfo.setCarDesc(bigParkEnterRequest.getCarDesc());

                // Service status 1 is the in-park state that the son-order checks below also use.
                orderInfo.setServiceStatus(1);
                // The entry channel is recorded only when the order's noneEnterFlag resolves to 0.
                if(NumberUtils.toPrimitive(orderInfo.getNoneEnterFlag())==0){
                    orderInfo.setEnterChannelId(parkChannel.getInandoutCode());
                }
                // If the order number collides with an existing key, one new number is generated
                // and the insert is retried. A second collision propagates and rolls back the
                // transaction. The new number is copied to both the order and the request so that
                // later steps use it.
                try {
                    orderService.addOrderInfo(orderInfo);
                } catch (DuplicateKeyException e) {
                    orderNum = CodeTools.GenerateOrderNum();
                    orderInfo.setOrderNum(orderNum);
                    enterRequest.setOrderNum(orderNum);
                    orderService.addOrderInfo(orderInfo);
                }
                //插入订单车辆信息
                OrderCarInfo carInfo = new OrderCarInfo();
                // This car-info row is what the inner son order copies further down through
                // selectByOrderNum, so it has to be inserted first.
                BeanUtils.copyProperties(enterRequest, carInfo);
                carInfo.setEnterOperAccount(enterRequest.getOperaUser());
                carInfo.setOrderNum(orderNum);
                orderCarInfoDao.insert(carInfo);
            }
        }
        // For a replenished order the holder keeps the main order, so callers sharing paramHolder
        // can read it.
        if (enterRequest.isReplenishOrder()) {
            paramHolder.setReplenishOrder(orderInfo);
        }
        // Sets the request's order number to the one actually used, overriding whatever the
        // branches above set.
        enterRequest.setOrderNum(orderNum);
        // 更新泊位
        if (hasMainOrderEnter) {
            // With an existing main order the car leaves that order's region, so that region gains
            // one space of the car's type. This change is dropped later if the car was still
            // inside this inner region.
            freeSpaceUpdateVos.add(RegionFreeSpaceUpdateVo.builder()
                    .regionId(orderInfo.getRegionId()).type(orderInfo.getType()).num(1).build());
        } else {
            ParkConfig parkConfig = paramHolder.getParkConfig();
            // For a car with no recorded park entry, this region loses a space straight away. The
            // exception is a monthly-card car in a park that does not count monthly cards
            // (isCardcount not 1). Calc method 1 adjusts the count by -1 and method 2 recomputes
            // it. Any other value changes nothing, but the park's free space is still pushed.
            if (!orderInfo.getType().equals(PlateTypeEnum.月卡车.getType()) || NumberUtils.toPrimitive(parkConfig.getIsCardcount()) == 1) {
                if (parkConfig.getCalcSpaceMethod(1) == 1) {
                    updateRegionFreeSpaceService.addFreeSpace(parkId, regionId, -1);
                } else if (parkConfig.getCalcSpaceMethod(1) == 2) {
                    updateRegionFreeSpaceService.syncFreeSpace(parkId, regionId);
                }
                mqPushService.pushParkFreeSpace(parkId);
            }
        }

        //查询子订单
        OrderSonInfo innerOrderSonInfo = null;
        OrderSonInfo outOrderSonInfo = null;

        OrderSonInfo orderSonInfoParam = new OrderSonInfo();
        orderSonInfoParam.setOrderNum(orderNum);
        orderSonInfoParam.setParkId(parkId);
        // Loads all son orders of this main order in the park. The first one in another region is
        // taken as the region being left, and the first one in this region as an earlier visit
        // here; any further matches are ignored.
        List<OrderSonInfo> orderSonInfos = orderSonInfoDao.selectList(orderSonInfoParam);
        if (CollectionUtils.isNotEmpty(orderSonInfos)) {
            Optional<OrderSonInfo> first1 = orderSonInfos.stream()
                    .filter(osi -> !regionId.equals(osi.getRegionId()))
                    .findFirst();
            if (first1.isPresent()) {
                outOrderSonInfo = first1.get();
            }
            Optional<OrderSonInfo> first2 = orderSonInfos.stream()
                    .filter(osi -> regionId.equals(osi.getRegionId()))
                    .findFirst();
            if (first2.isPresent()) {
                innerOrderSonInfo = first2.get();
            }
        }
        // The channel's region; when no son order exists for the region being left, its
        // fatherRelationId is used as that region.
        ParkRegion parkRegion = regionDao.selectById(regionId);
        //处理子订单入场信息
        if (innerOrderSonInfo != null) {
            // 本区域时间未退场
            if (innerOrderSonInfo.getServiceStatus() == 1) {
                //内区域重复入场不需要调整车场空位
                freeSpaceUpdateVos.clear();
            }
            // Re-entering the same region reopens the existing son order instead of adding a
            // second one: the exit time is cleared and the status set back to 1. If it was still
            // in status 1, the pending free-space change was discarded above, so the counts stay
            // as they are.
            innerOrderSonInfo.setExitTime(null);
            innerOrderSonInfo.setServiceStatus(1);
            orderSonInfoDao.updateById(innerOrderSonInfo);
            log.info("[子通道入场] 重复驶入内场[{}]", innerOrderSonInfo);
        } else {
            innerOrderSonInfo = new OrderSonInfo();
            // When the main order itself belongs to this region, the son order is a copy of the
            // main order, fees included, so it keeps the original entry data. In either branch the
            // new son order then takes one space of its type from this region (num -1).
            if (regionId.equals(orderInfo.getRegionId())) {
                BeanUtils.copyProperties(orderInfo, innerOrderSonInfo);
                setOrderSonPrice(orderInfo.getParkId(), orderNum, innerOrderSonInfo);
                innerOrderSonInfo.setRegionId(regionId);
                innerOrderSonInfo.setServiceStatus(1);
                if (!hasMainOrderEnter) {
                    innerOrderSonInfo.setNoneEnterFlag(1);
                }
                orderSonInfoDao.insertWithPlateNum2(innerOrderSonInfo);
                log.info("[入场服务-子通道] 插入子订单表的内区域记录[{}]", innerOrderSonInfo);
                // Relies on the main order's car-info row existing, because
                // BeanUtils.copyProperties rejects a null source.
                OrderCarInfo carInfo = orderCarInfoDao.selectByOrderNum(orderNum);
                OrderSonCarInfo sonCarInfoMain = new OrderSonCarInfo();
                BeanUtils.copyProperties(carInfo, sonCarInfoMain);
                sonCarInfoMain.setEnterOperAccount(enterRequest.getOperaUser());
                sonCarInfoMain.setOrderSonId(innerOrderSonInfo.getId());
                // Without a recorded main entry there is no real entry event to copy, so the entry
                // way, channel, number and image are blanked.
                if (!hasMainOrderEnter) {
                    sonCarInfoMain.setEnterWay(null);
                    sonCarInfoMain.setEnterChannelId(null);
                    sonCarInfoMain.setEnterNo(null);
                    sonCarInfoMain.setEnterImage(null);
                }
                orderSonCarInfoDao.insert(sonCarInfoMain);
                log.info("[入场服务-子通道] 插入子订单详情表完成，sonCarInfoMain：{}", sonCarInfoMain);
            } else {
                // Otherwise the son order is built from this entry event itself.
                BeanUtils.copyProperties(enterRequest, innerOrderSonInfo);
                innerOrderSonInfo.setOrderNum(orderNum);
                innerOrderSonInfo.setRegionId(regionId);
                if (enterRequest.getNoneEnterFlag()) {
                    innerOrderSonInfo.setNoneEnterFlag(1);
                }
                orderSonInfoDao.insertWithPlateNum2(innerOrderSonInfo);
                //插入订单车辆信息
                OrderSonCarInfo sonCarInfo = new OrderSonCarInfo();
                BeanUtils.copyProperties(enterRequest, sonCarInfo);
                sonCarInfo.setOrderSonId(innerOrderSonInfo.getId());
                sonCarInfo.setOrderNum(orderNum);
                // The channel, images, reliability and operator are attached only for a real
                // capture, not when the request carries noneEnterFlag.
                if (!enterRequest.getNoneEnterFlag()) {
                    sonCarInfo.setEnterChannelId(enterRequest.getInandoutCode());
                    sonCarInfo.setEnterNo(enterRequest.getInandoutName());
                    sonCarInfo.setEnterImage(enterRequest.getMaxImage());
                    sonCarInfo.setSmallEnterImage(enterRequest.getSmallImage());
                    sonCarInfo.setEnterReliability(enterRequest.getReliability());
                    sonCarInfo.setEnterOperAccount(enterRequest.getOperaUser());
                }
                // delTags receives sonCarInfo before the insert, so anything it sets on it is
                // persisted.
                delTags(enterRequest, orderNum, regionId, sonCarInfo);
                orderSonCarInfoDao.insert(sonCarInfo);
                // Only this branch pushes a son-order entry message; reopened son orders and
                // copies of the main order send none.
                pushService.pushOrderSonEnter(innerOrderSonInfo);
            }
            //入场，记录子区域占用
            freeSpaceUpdateVos.add(RegionFreeSpaceUpdateVo.builder()
                    .regionId(regionId).type(innerOrderSonInfo.getType()).num(-1).build());
        }
        // Entering this region means leaving the region the other son order is in, so that son
        // order is closed with status 2 and an exit time equal to this entry time.
        if (outOrderSonInfo != null) {
            outOrderSonInfo.setServiceStatus(2);
            outOrderSonInfo.setExitTime(enterRequest.getEnterTime());
            outOrderSonInfo.setOperAccount(enterRequest.getOperaUser());
            orderSonInfoDao.updateById(outOrderSonInfo);
            log.info("更新子订单表，子订单信息：{}", outOrderSonInfo);
            dealAbMonth(parkId, outOrderSonInfo, enterRequest.getEnterTime());
        } else {
            // With no son order yet for the surrounding region, one is created already closed, in
            // the parent region (fatherRelationId) of the channel's region.
            outOrderSonInfo = saveOutOrderSonInfo(orderNum, orderInfo, parkRegion.getFatherRelationId(),
                    hasMainOrderEnter, enterRequest.getEnterTime(), enterRequest);
        }
        // Applies the collected changes. Example: a car with a main order in outer region 10
        // enters inner region 20 for the first time, giving +1 for 10 and -1 for 20. A second
        // entry while still in region 20 leaves the list empty, because the +1 was cleared and no
        // -1 is added.
        updateRegionFreeSpace(paramHolder, freeSpaceUpdateVos);
        return true;
    }

    /**
     * Acts only for monthly-card cars. The task is submitted to the pool immediately, not after
     * commit, so it runs on another thread outside this transaction.
     */
    private void dealAbMonth(Long parkId, OrderSonInfo orderSonInfo, Long enterTime) {
        if (orderSonInfo.getType().equals(PlateTypeEnum.月卡车.getType())) {
            asyncExecutor.execute(ThreadUtils.wrapTrace(() -> monthCarService.innerAreaExitAbMonthDeal(parkId, orderSonInfo.getPlateNum(),
                    enterTime, orderSonInfo.getRegionId())));
        }
    }

    /**
     * regionId here is the region being left. The returned son order is closed (status 2), and its
     * exit time is the entry time of this request.
     */
    private OrderSonInfo saveOutOrderSonInfo(String orderNum, OrderInfo orderInfo, Long regionId, boolean hasMainOrderEnter
        , Long enterTime, CarEnterRequest enterRequest) {
        OrderSonInfo orderSonInfoMain = new OrderSonInfo();
        // When the main order was opened in that region, a copy of it with the summed fees becomes
        // the closed son order, keeping the original entry data.
        if (orderInfo.getRegionId() != null && orderInfo.getRegionId().equals(regionId)) {
            BeanUtils.copyProperties(orderInfo, orderSonInfoMain);
            setOrderSonPrice(orderInfo.getParkId(), orderNum, orderSonInfoMain);
            orderSonInfoMain.setRegionId(regionId);
            orderSonInfoMain.setServiceStatus(2);
            orderSonInfoMain.setExitTime(enterTime);
            orderSonInfoMain.setOperAccount(enterRequest.getOperaUser());
            if (!hasMainOrderEnter) {
                orderSonInfoMain.setNoneEnterFlag(1);
            }
            orderSonInfoDao.insertWithPlateNum2(orderSonInfoMain);
            log.info("[入场服务-子通道] 插入子订单表的主订单信息[{}]", orderSonInfoMain);
            OrderCarInfo carInfo = orderCarInfoDao.selectByOrderNum(orderNum);
            OrderSonCarInfo sonCarInfoMain = new OrderSonCarInfo();
            BeanUtils.copyProperties(carInfo, sonCarInfoMain);
            sonCarInfoMain.setEnterOperAccount(enterRequest.getOperaUser());
            sonCarInfoMain.setOrderSonId(orderSonInfoMain.getId());
            if (!hasMainOrderEnter) {
                sonCarInfoMain.setEnterWay(null);
                sonCarInfoMain.setEnterNo(null);
                sonCarInfoMain.setEnterChannelId(null);
                sonCarInfoMain.setEnterImage(null);
            }
            orderSonCarInfoDao.insert(sonCarInfoMain);
            log.info("[入场服务-子通道] 插入子订单信息表外区域信息完成，sonCarInfoMain：{}", sonCarInfoMain);
            dealAbMonth(orderSonInfoMain.getParkId(), orderSonInfoMain, enterTime);
        } else {
            // Otherwise no entry into that region was ever recorded, so the son order is built
            // from this request and always flagged noneEnterFlag 1.
            BeanUtils.copyProperties(enterRequest, orderSonInfoMain);
            orderSonInfoMain.setOrderNum(orderNum);
            orderSonInfoMain.setRegionId(regionId);
            orderSonInfoMain.setExitTime(enterRequest.getEnterTime());
            orderSonInfoMain.setServiceStatus(2);
            orderSonInfoMain.setNoneEnterFlag(1);
            //校验车类型识别
            CarEnterRequest bigParkEnterRequest = new CarEnterRequest();
            // Resolves the vehicle type for the region being left on a separate request, the same
            // way orderHandle does for the outer region.
            bigParkEnterRequest.setType(orderInfo.getType());
            validateType(bigParkEnterRequest,orderSonInfoMain.getPlateNum(), orderSonInfoMain.getParkId(), regionId);
            orderSonInfoMain.setType(bigParkEnterRequest.getType());
            orderSonInfoMain.setOperAccount(enterRequest.getOperaUser());
            orderSonInfoDao.insertWithPlateNum2(orderSonInfoMain);
            log.info("[入场服务-子通道] 插入子订单表的外区域子订单[{}]", orderSonInfoMain);
            OrderSonCarInfo sonCarInfo = new OrderSonCarInfo();
            BeanUtils.copyProperties(enterRequest, sonCarInfo);
            sonCarInfo.setOrderSonId(orderSonInfoMain.getId());
            sonCarInfo.setOrderNum(orderNum);
            // The channel entered here is the exit point of the region being left, so its code,
            // name, images and reliability go into the exit fields.
            sonCarInfo.setExitChannelId(enterRequest.getInandoutCode());
            sonCarInfo.setExitNo(enterRequest.getInandoutName());
            sonCarInfo.setExitImage(enterRequest.getMaxImage());
            sonCarInfo.setSmallExitImage(enterRequest.getSmallImage());
            sonCarInfo.setExitReliability(enterRequest.getReliability());
            orderSonCarInfoDao.insert(sonCarInfo);
            log.info("[入场服务-子通道] 插入子订单信息表外区域信息完成，sonCarInfo：{}", sonCarInfo);
            dealAbMonth(orderSonInfoMain.getParkId(), orderSonInfoMain, enterTime);
        }
        return orderSonInfoMain;
    }

    /**
     * Looks through son orders for the same plate already in the park. Returns how many in-service
     * son orders were closed as duplicates; 0 means none. Throws 405 when the stored entry is
     * newer than this report.
     */
    @Override
    protected int checkSamePlate(final String plateNum, final Long parkId, final Long currEnterTime, Integer enterWay
            , Integer property, boolean replenishOrder, Integer type) {
        // The unrecognised-plate value is never matched against other orders.
        if (plateNum.equals("未识别")) {
            return 0;
        }
        // The first character is dropped and the rest is matched fuzzily against son orders in the
        // park.
        String part = plateNum.substring(1);
        OrderSonInfo orderInfoRes = orderSonInfoDao.fuzzyInParkPlate(parkId, part);
        //根据车牌查询订单，查到非法情况处理
        if (orderInfoRes != null) {
            // Rejects out-of-order reports. Example: a stored enter time of 1000 and a current one
            // of 990 logs a 10-second gap and throws, provided 1000 is before now plus OFFSET. A
            // stored time beyond that window does not count as newer.
            if (orderInfoRes.getEnterTime() > currEnterTime && orderInfoRes.getEnterTime() < DateTools.unixTimestamp() + OFFSET) {
                log.warn("[车辆入场服务] 后上报的入场时间比前次小[{}]秒，车牌号：{}", orderInfoRes.getEnterTime() - currEnterTime, plateNum);
                throw new ResponseBodyException("405", "后上报的入场时间比前次小");
            }
            log.info("[车辆入场服务] 重复入场，当前车牌号：{}，在场车牌号{}", plateNum, orderInfoRes.getPlateNum());
            OrderSonInfo existsParam = new OrderSonInfo();
            existsParam.setServiceStatus(1);
            existsParam.setPlateNum(plateNum);
            existsParam.setParkId(parkId);
            // This lookup uses the exact plate and service status 1, not the fuzzy part.
            List<OrderSonInfo> existsOrders = orderSonInfoService.list(existsParam);
            if (CollectionUtils.isEmpty(existsOrders)) {
                return 0;
            }
            List<OrderSonInfo> updateOrders = new ArrayList<>(existsOrders.size());
            for (OrderSonInfo existsOrder : existsOrders) {
                OrderCarInfo orderCarInfo = orderCarInfoDao.selectByOrderNum(existsOrder.getOrderNum());
                // A son order is left open when its main car-info entry way differs from this
                // request's and one of the two ways is 5; all others are closed.
                if (orderCarInfo != null && orderCarInfo.getEnterWay() != null
                        && !orderCarInfo.getEnterWay().equals(enterWay)
                        && Arrays.asList(orderCarInfo.getEnterWay(), enterWay).contains(5)) {
                    //入场方式不同且其中之一为5时，保留原订单
                    continue;
                }
                OrderSonInfo updateOrder = new OrderSonInfo();
                updateOrder.setId(existsOrder.getId());
                // Status 4 plus the duplicate-entry odd status. The exit time is set to the
                // fuzzy-matched son order's entry time, not to currEnterTime.
                updateOrder.setServiceStatus(4);
                updateOrder.setOddStatus(OrderOddStatusEnum.重复入场.getVal());
                updateOrder.setExitTime(orderInfoRes.getEnterTime());
                updateOrders.add(updateOrder);
            }
            // The count returned covers only the closed orders, not the skipped ones; the batch
            // may be empty.
            orderSonInfoService.updateBatchById(updateOrders);
            return updateOrders.size();
        }
        return 0;
    }

    /**
     * Copies the main order's summed fees into a son order as strings; when the sum returns
     * nothing, all three amounts are "0.00".
     */
    private void setOrderSonPrice(Long parkId, String orderNum, OrderSonInfo orderSonInfo) {
        OrderPay orderPay = new OrderPay();
        orderPay.setParkId(parkId);
        orderPay.setOrderNum(orderNum);
        OrderSumFeeDto orderSumFeeDto = orderPayDao.sumFee(orderPay);
        if (orderSumFeeDto != null) {
            orderSonInfo.setTotalPrice(String.valueOf(orderSumFeeDto.getTotalPrice()));
            orderSonInfo.setPaidPrice(String.valueOf(orderSumFeeDto.getPaidPrice()));
            orderSonInfo.setDiscountPrice(String.valueOf(orderSumFeeDto.getDiscountPrice()));
        } else {
            orderSonInfo.setTotalPrice("0.00");
            orderSonInfo.setPaidPrice("0.00");
            orderSonInfo.setDiscountPrice("0.00");
        }
    }
}
