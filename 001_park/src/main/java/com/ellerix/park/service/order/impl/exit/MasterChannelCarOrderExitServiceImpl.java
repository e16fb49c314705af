/*
 * Settles a vehicle's exit through a main-area channel when the order may have child records for
 * nested regions of the lot. exit runs the main order's exit through dealExit, saves the track,
 * queues month-card nested-area handling on a thread pool, and passes the rest to asyncHandler.
 * dealExit chooses a path from the region type, whether the exit channel lies in the entry region,
 * and whether the request is an offline make-up carrying other-region fees. The paths are offline
 * full nesting, offline half nesting, halfNestExit, or an inline split for a same-region exit.
 * Each path divides the main order's total, paid and discount amounts between the main-region
 * child and the other-region child, writes the child and child-car rows, and queues free-space
 * releases. The online paths read the inner-area fee result cached in Redis under "sub:" plus the
 * order number and delete it once it is used.
 */
package com.ellerix.park.service.order.impl.exit;

import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.basics.domain.entity.park.ParkRegion;
import com.ellerix.cloudcenter.domain.enumeration.OrderOddStatusEnum;
import com.ellerix.cloudcenter.domain.request.CarExitRequest;
import com.ellerix.cloudcenter.domain.response.MonthDetailDto;
import com.ellerix.cloudcenter.domain.response.QueryOrderFeeResponse;
import com.ellerix.common.constants.CodeConstants;
import com.ellerix.common.constants.PlateTypeEnum;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.thread.ThreadUtils;
import com.ellerix.common.utils.AssertTools;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.order.dao.OrderCarInfoDao;
import com.ellerix.order.dao.OrderInfoDao;
import com.ellerix.order.dao.OrderSonCarInfoDao;
import com.ellerix.order.dao.OrderSonInfoDao;
import com.ellerix.order.domain.entity.OrderCarInfo;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.order.domain.entity.OrderSonCarInfo;
import com.ellerix.order.domain.entity.OrderSonInfo;
import com.ellerix.order.service.impl.OrderSonInfoServiceImpl;
import com.ellerix.park.domain.vo.RegionFreeSpaceUpdateVo;
import com.ellerix.park.service.monthcar.impl.MonthCarServiceImpl;
import com.ellerix.park.service.report.ReportParamHolder;
import com.ellerix.third.utils.RedisUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ThreadPoolExecutor;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service bean. commonExitFlow, saveTrack, asyncHandler, updateRegionFreeSpace and the
 * parkRegionDao and redisTemplate fields are used here without being declared, so they come from
 * CommonExitImpl.
 */
@Service
public class MasterChannelCarOrderExitServiceImpl extends CommonExitImpl {

    private static final Logger log = LoggerFactory.getLogger(MasterChannelCarOrderExitServiceImpl.class);

    @Resource
    private OrderCarInfoDao orderCarInfoDao;

    /**
     * Only reads the cached inner-area fee result as a QueryOrderFeeResponse; deleting that key
     * goes through the inherited redisTemplate instead.
     */
    @Autowired
    private RedisUtils redisUtils;

    @Autowired
    private MonthCarServiceImpl monthCarService;

    @Resource
    private OrderSonCarInfoDao orderSonCarInfoDao;

    @Autowired
    private OrderSonInfoDao orderSonInfoDao;

    @Autowired
    private OrderSonInfoServiceImpl orderSonInfoService;

    /**
     * Shared pool for the month-card nested-area task; exit hands the task over and does not wait
     * for it.
     */
    @Autowired
    private ThreadPoolExecutor asyncExecutor;

    @Autowired
    private OrderInfoDao orderInfoDao;

    /**
     * Returns success with only the order number once the synchronous steps finish. By then the
     * main order and child rows are written, but the month-card task may still be running. status
     * and oddStatus are passed unchanged into both the main exit and the child logic.
     */
    @Override
    public ObjectResponse<Map<String, Object>> exit(CarExitRequest exitRequest, ReportParamHolder paramHolder, Integer status, Integer oddStatus, OrderInfo orderInfo) {

        Long parkId = exitRequest.getParkId();
        String orderNum = exitRequest.getOrderNum();

        // 离场数据处理
        dealExit(exitRequest,status,oddStatus,orderInfo,paramHolder);

        // 保存轨迹
        saveTrack(exitRequest, paramHolder.getParkChannel().getRegionId(), oddStatus);

        // 月卡车异步处理场中场出场
        if (PlateTypeEnum.月卡车.getType().equals(exitRequest.getType())) {
            // The month-card check above reads exitRequest.getType() after dealExit, and
            // halfNestExit replaces that type with the outside child's type, so a nested exit can
            // turn this branch on or off. The task is wrapped by ThreadUtils.wrapTrace and reads
            // exitRequest and paramHolder after exit may already have returned.
            asyncExecutor.execute(ThreadUtils.wrapTrace(() -> {
                log.info("[场中场月卡车出场] 准备处理plateNum[{}]", exitRequest.getPlateNum());
                monthCarService.masterAreaExitAbMonthDeal(parkId, exitRequest.getPlateNum(), exitRequest.getExitTime(),paramHolder.getParkChannel().getRegionId());
            }));
        }
        ParkConfig parkConfig = paramHolder.getParkConfig();
        // asyncHandler gets the same orderInfo object that dealExit worked on, so it sees fields
        // set on it there, such as hasSon=1 from offlineHalfNestHandle.
        asyncHandler(exitRequest, parkId, orderNum, orderInfo, parkConfig, oddStatus);
        Map<String, Object> map = new HashMap<>();
        map.put("orderNum", orderNum);
        return ObjectResponse.success(map);
    }


    /**
     * Reports whether any region treats the plate as a month card. If there are child records, one
     * child typed PlateTypeEnum.月卡车 is enough. If the list is null or empty, it checks the
     * other-region month detail, where an expired card (过期月卡车) also counts, so the holder must
     * carry that detail in that case.
     */
    private boolean isAnyRegionMonthCard(ReportParamHolder paramHolder) {
        List<OrderSonInfo> orderSonInfos = paramHolder.getOrderSonInfos();
        if (CollectionUtils.isEmpty(orderSonInfos)) {
            // 没有子订单时查外区月卡信息
           MonthDetailDto otherRegionMonthDetail = paramHolder.getOtherRegionMonthDetail();
           return MonthDetailDto.MonthType.月卡车.equals(otherRegionMonthDetail.getMonthType()) ||
                   MonthDetailDto.MonthType.过期月卡车.equals(otherRegionMonthDetail.getMonthType());
        }
        return orderSonInfos.stream().anyMatch(orderSonInfo -> PlateTypeEnum.月卡车.getType().equals(orderSonInfo.getType()));
    }


    /**
     * Exits the main order first, then settles the child records for nested regions. regionId is
     * the exit channel's region and must match a ParkRegion row, or AssertTools fails with code
     * "400" before anything is written. Any early return after commonExitFlow leaves the main
     * order exited, but the child rows, free spaces and car rows stay untouched.
     */
    private void dealExit(CarExitRequest exitRequest, Integer status, Integer oddStatus, OrderInfo orderInfo, ReportParamHolder paramHolder) {

        final Long parkId = exitRequest.getParkId();
        String orderNum = exitRequest.getOrderNum();
        ParkInoutdevice parkInoutdevice = paramHolder.getParkChannel();
        Long regionId = parkInoutdevice.getRegionId();
        // The row is only checked for existence; the region type used below comes from
        // paramHolder, not from this row.
        ParkRegion parkRegion = parkRegionDao.selectById(regionId);
        AssertTools.notNull(parkRegion, "400", CodeConstants.getName("400"));

        // 主订单离场
        commonExitFlow(exitRequest, status, oddStatus, parkId, orderNum, orderInfo);

        // A hasSon of 0 releases one space in the entry region, which is orderInfo's region and
        // not the exit channel's. A null hasSon does not equal 0 and falls through to the child
        // handling.
        if (Objects.equals(0, orderInfo.getHasSon())) {
            // 没有子订单,场内区更新空位 -> 直接退出
            updateRegionFreeSpace(paramHolder,
                    RegionFreeSpaceUpdateVo.builder().regionId(orderInfo.getRegionId())
                            .type(orderInfo.getType()).num(1).build());
            log.info("[主通道离场] 没有子订单，orderNum[{}]", orderNum);
            return;
        }


        // 类型为场中场
        if (paramHolder.getRegionType() == 2) {
            // A region type of 2 selects the half-nesting paths, and any other value goes to the
            // full-nesting branch. In both branches the offline make-up path needs property 2 and
            // a non-empty otherRegionFee; property 2 with an empty fee list takes the online path.
            if (Integer.valueOf(2).equals(exitRequest.getProperty())
                    && CollectionUtils.isNotEmpty(exitRequest.getOtherRegionFee())) {

                // 离线补单: 属性为2且带有其他区域费用的补单数据
                offlineHalfNestHandle(exitRequest, paramHolder, orderInfo, parkId, orderNum, regionId);
            } else {
                // 半层套
                halfNestExit(exitRequest, paramHolder, status, oddStatus, parkId, orderNum, orderInfo, regionId);
            }
        } else {
            // 全层套
            if (Integer.valueOf(2).equals(exitRequest.getProperty())
                    && CollectionUtils.isNotEmpty(exitRequest.getOtherRegionFee())) {

                // 离线补单: 属性为2且带有其他区域费用的补单数据
                offlineFullNestHandle(exitRequest, paramHolder, orderInfo, parkId, orderNum, parkInoutdevice);
            } else {
                // 用来存放要更新剩余车位的数据
                List<RegionFreeSpaceUpdateVo> freeSpaceUpdateVos = new ArrayList<>();
                // 全层套走通道所在区域排查
                Long enterRegion = orderInfo.getRegionId();
                // Leaving through a channel outside the entry region is settled like half nesting.
                // Only an exit from a channel in the entry region reaches the inline split below.
                if (!enterRegion.equals(regionId)) {

                    halfNestExit(exitRequest, paramHolder, status, oddStatus, parkId, orderNum, orderInfo, regionId);
                } else {
                    // 出场通道所在区域与入场区域相同
                    OrderSonInfo orderSonInfo = null;
                    OrderSonInfo orderSonInfoMain = null;
                    OrderSonInfo orderSonInfoParam = new OrderSonInfo();
                    orderSonInfoParam.setOrderNum(orderNum);
                    orderSonInfoParam.setParkId(parkId);
                    // Loads every child of the order. The first child outside the exit region
                    // becomes orderSonInfo (the inner one), and the first child inside it becomes
                    // orderSonInfoMain. Any further children on either side are ignored.
                    List<OrderSonInfo> orderSonInfos = orderSonInfoDao.selectList(orderSonInfoParam);
                    // Stored on the holder before the checks below, so the caller sees the list
                    // even when this path returns early.
                    paramHolder.setOrderSonInfos(orderSonInfos);
                    if (CollectionUtils.isNotEmpty(orderSonInfos)) {
                        // 其他区域为子订单
                        Optional<OrderSonInfo> first1 = orderSonInfos.stream()
                                .filter(osi -> !regionId.equals(osi.getRegionId()))
                                .findFirst();
                        if(first1.isPresent()){
                            orderSonInfo = first1.get();
                        }
                        Optional<OrderSonInfo> first2 = orderSonInfos.stream()
                                .filter(osi -> regionId.equals(osi.getRegionId()))
                                .findFirst();
                        if(first2.isPresent()){
                            orderSonInfoMain = first2.get();
                        }
                    }

                    // Either side missing ends the path here. Nothing has been queued in
                    // freeSpaceUpdateVos yet, so no space is released.
                    if (orderSonInfo == null) {
                        log.info("内区子订单不存在, orderNum[{}]", orderNum);
                        return;
                    }

                    if (orderSonInfoMain == null) {
                        log.info("外区子订单不存在, orderNum[{}]", orderNum);
                        return;
                    }

                    // The flag is set on any missing exit time and stays set even when the next
                    // block fills in a time.
                    if (orderSonInfo.getExitTime() == null) {
                        orderSonInfo.setNoneExitFlag(1);
                    }
                    // A serviceStatus of 1 closes the inner child as status 2 with all prices at
                    // zero. Month-card and VIP children get the outer exit time; other children
                    // get their own enter time, which gives a zero-length inner stay. Only this
                    // case queues a space release for the inner region.
                    if (1 == orderSonInfo.getServiceStatus()) {
                        orderSonInfo.setServiceStatus(2);
                        // 出大场-小场未识别
                        if (PlateTypeEnum.月卡车.getType().equals(orderSonInfo.getType())
                                || PlateTypeEnum.VIP车辆.getType().equals(orderSonInfo.getType())) {
                            log.info("月卡/vip车内场出口未识别, 补出场时间为外区出场时间, plateNum[{}]", orderSonInfo.getPlateNum());
                            orderSonInfo.setExitTime(exitRequest.getExitTime());
                        } else {
                            orderSonInfo.setExitTime(orderSonInfo.getEnterTime());
                        }
                        orderSonInfo.setTotalPrice("0.00");
                        orderSonInfo.setPaidPrice("0.00");
                        orderSonInfo.setDiscountPrice("0.00");
                        // 操作人
                        orderSonInfo.setOperAccount(exitRequest.getOperAccount());
                        log.info("出大场-小场出未识别，更新子订单表，子订单信息：{}", orderSonInfo);
                        freeSpaceUpdateVos.add(RegionFreeSpaceUpdateVo.builder().regionId(orderSonInfo.getRegionId())
                                .type(orderSonInfo.getType()).num(1).build());
                    }

                    // Snapshots are taken after the block above, so an inner child just closed
                    // there contributes 0. Without a fee result, the main-region child then
                    // receives the full main-order amounts.
                    BigDecimal nowPaidPrice = BigDecimal.valueOf(NumberUtils.parseFloat(orderSonInfo.getPaidPrice()));
                    BigDecimal nowDiscountPrice = BigDecimal.valueOf(NumberUtils.parseFloat(orderSonInfo.getDiscountPrice()));
                    BigDecimal nowTotalPrice = BigDecimal.valueOf(NumberUtils.parseFloat(orderSonInfo.getTotalPrice()));
                    BigDecimal nowBalancePrice = BigDecimal.valueOf(NumberUtils.parseFloat(orderSonInfo.getBalancePrice()));

                    // Null when nothing is cached, which selects the branch that splits by the
                    // inner child's stored amounts.
                    QueryOrderFeeResponse queryOrderFeeResponse = redisUtils.get("sub:" + orderInfo.getOrderNum(), QueryOrderFeeResponse.class);
                    log.info("[端云-车辆离场服务] 小场计费结果：{}", queryOrderFeeResponse);

                    // 该订单无需支付也不需要计费
                    boolean noPay = NumberUtils.parseFloat(orderInfo.getTotalPrice()) == 0;
                    // 没有小场计费结果
                    if (queryOrderFeeResponse == null) {
                        // Without a fee result, the main-region child takes what the main order
                        // holds beyond the inner child. For example, a main total of "10.00" minus
                        // an inner 5.0 gives "5.00". noPay zeroes both children instead. Balance
                        // is split only when the main order has one.
                        orderSonInfoMain.setTotalPrice(noPay?"0.00":(new BigDecimal(orderInfo.getTotalPrice()).subtract(nowTotalPrice).toString()));
                        orderSonInfoMain.setPaidPrice(noPay?"0.00":(new BigDecimal(orderInfo.getPaidPrice()).subtract(nowPaidPrice).toString()));
                        orderSonInfoMain.setDiscountPrice(noPay?"0.00":(new BigDecimal(orderInfo.getDiscountPrice()).subtract(nowDiscountPrice).toString()));
                        if (orderInfo.getBalancePrice() != null) {
                            orderSonInfoMain.setBalancePrice(orderInfo.getBalancePrice().subtract(nowBalancePrice));
                        }
                        orderSonInfoMain.setRegionId(parkInoutdevice.getRegionId());
                        orderSonInfoMain.setOperAccount(exitRequest.getOperAccount());

                        if (noPay) {
                            orderSonInfo.setTotalPrice("0.00");
                            orderSonInfo.setPaidPrice("0.00");
                            orderSonInfo.setDiscountPrice("0.00");

                        }
                        orderSonInfo.setOperAccount(exitRequest.getOperAccount());
                    } else {
                        // 该订单无需支付也不需要计费
                        if (noPay) {
                            orderSonInfo.setTotalPrice("0.00");
                            orderSonInfo.setPaidPrice("0.00");
                            orderSonInfo.setDiscountPrice("0.00");
                            orderSonInfo.setOperAccount(exitRequest.getOperAccount());

                            orderSonInfoMain.setTotalPrice("0.00");
                            orderSonInfoMain.setPaidPrice("0.00");
                            orderSonInfoMain.setDiscountPrice("0.00");
                            orderSonInfoMain.setRegionId(parkInoutdevice.getRegionId());
                            orderSonInfoMain.setOperAccount(exitRequest.getOperAccount());

                            // With noPay the cached result is discarded without its amounts being
                            // used.
                            redisTemplate.delete("sub:" + orderInfo.getOrderNum());
                            log.info("[端云-车辆离场服务] 使用完毕，清除redis小场计费结果：{}", orderInfo.getOrderNum());
                        } else {
                            // The fee result's amount fields are parsed with new BigDecimal and
                            // must be numeric strings. Paid is paidAmount plus unpayPrice, rounded
                            // half-up to two places: "2.50" plus "1.005" gives "3.51". It becomes
                            // "0.00" when the main order paid 0.
                            orderSonInfo.setTotalPrice(queryOrderFeeResponse.getTotalAmount());
                            // 主订单实付为0时子订单实付记为0
                            orderSonInfo.setPaidPrice(NumberUtils.parseFloat(orderInfo.getPaidPrice())==0?"0.00":
                                    new BigDecimal(queryOrderFeeResponse.getPaidAmount()).add(new BigDecimal(queryOrderFeeResponse.getUnpayPrice())).setScale(2, RoundingMode.HALF_UP).toString());
                            orderSonInfo.setDiscountPrice(new BigDecimal(queryOrderFeeResponse.getDiscountAmount()).add(new BigDecimal(queryOrderFeeResponse.getDiscountPrice())).toString());
                            // 免费放行处理
                            if (OrderOddStatusEnum.免费放行.getVal().equals(oddStatus)) {
                                // For 免费放行 the inner child keeps its earlier paid amount, and the
                                // rest of the fee total counts as discount. For example, a total
                                // of "8.00" with 3.0 already paid gives a discount of "5.00".
                                orderSonInfo.setPaidPrice(nowPaidPrice.toString());
                                orderSonInfo.setDiscountPrice(new BigDecimal(orderSonInfo.getTotalPrice()).subtract(nowPaidPrice).toString());
                            }
                            orderSonInfo.setOddStatus(oddStatus);
                            // When the main order used balance, the inner child's share is
                            // recorded as balancePrice equal to unpayPrice, and its paid amount is
                            // reset to "0.00" after the free-release values above.
                            if (NumberUtils.parseFloat(orderInfo.getBalancePrice()) > 0) {
                                // 出场结算使用余额时，停止写入paid_price字段，写入balance_price
                                orderSonInfo.setPaidPrice("0.00");
                                orderSonInfo.setBalancePrice(new BigDecimal(queryOrderFeeResponse.getUnpayPrice()));
                            }

                            orderSonInfo.setOperAccount(exitRequest.getOperAccount());
                            log.debug("orderSonInfo {}", orderSonInfo);
                            // 子订单+子计费结果原价相加应与主订单的原价一致
                            // 主订单-子订单原价即为需要给予主订单的原价
                            BigDecimal sonInfoMainTotalPrice = new BigDecimal(orderInfo.getTotalPrice()).subtract(new BigDecimal(orderSonInfo.getTotalPrice()));
                            // 不大于零时统一设置为 0.00
                            orderSonInfoMain.setTotalPrice(sonInfoMainTotalPrice.compareTo(BigDecimal.ZERO) > 0 ? sonInfoMainTotalPrice.toString() : "0.00");
                            // Worked case for these main-region shares: a main total of "10.00"
                            // with an inner "4.00" leaves "6.00", while an inner "12.00" gives
                            // "-2.00", which is stored as "0.00". Paid and discount follow the
                            // same rule.
                            BigDecimal sonInfoMainPaidPrice = new BigDecimal(orderInfo.getPaidPrice()).subtract(new BigDecimal(orderSonInfo.getPaidPrice()));
                            orderSonInfoMain.setPaidPrice(sonInfoMainPaidPrice.compareTo(BigDecimal.ZERO) > 0 ? sonInfoMainPaidPrice.toString() : "0.00");
                            BigDecimal sonInfoMainDiscountPrice = new BigDecimal(orderInfo.getDiscountPrice()).subtract(new BigDecimal(orderSonInfo.getDiscountPrice()));
                            orderSonInfoMain.setDiscountPrice(sonInfoMainDiscountPrice.compareTo(BigDecimal.ZERO) > 0 ? sonInfoMainDiscountPrice.toString() : "0.00");
                            // The main-region child's balance is changed only when the main
                            // balance is positive and the inner child got a balance above.
                            // Otherwise it keeps its stored balance.
                            if (NumberUtils.parseFloat(orderInfo.getBalancePrice()) > 0 && orderSonInfo.getBalancePrice() != null) {
                                orderSonInfoMain.setBalancePrice(orderInfo.getBalancePrice().subtract(orderSonInfo.getBalancePrice()));
                            }

                            orderSonInfoMain.setRegionId(parkInoutdevice.getRegionId());
                            orderSonInfoMain.setOperAccount(exitRequest.getOperAccount());
                            // Removed only after its amounts have been copied onto both children.
                            redisTemplate.delete("sub:" + orderInfo.getOrderNum());
                            log.info("[端云-车辆离场服务] 使用完毕，清除redis小场计费结果：{}", orderInfo.getOrderNum());
                        }
                    }

                    // 主区域子订单同步主订单的状态和出场时间
                    orderSonInfoMain.setServiceStatus(orderInfo.getServiceStatus());
                    // The values are copied from orderInfo as commonExitFlow left it, so the
                    // main-region child closes together with the main order.
                    orderSonInfoMain.setOddStatus(orderInfo.getOddStatus());
                    orderSonInfoMain.setExitTime(orderInfo.getExitTime());

                    // Both children are saved here in a single batch call. Every earlier return
                    // leaves them unsaved.
                    orderSonInfoService.updateBatchById(Arrays.asList(orderSonInfoMain, orderSonInfo));

                    // 更新区域空位
                    freeSpaceUpdateVos.add(RegionFreeSpaceUpdateVo.builder().regionId(orderSonInfoMain.getRegionId())
                            .type(orderSonInfoMain.getType()).num(1).build());
                    // Holds one or two entries: always the main region, and the inner region only
                    // if the status-1 block closed it.
                    updateRegionFreeSpace(paramHolder, freeSpaceUpdateVos);

                    // 更新车辆信息表
                    OrderCarInfo carInfo = orderCarInfoDao.selectByOrderNum(orderNum);
                    // Copies the exit channel, number, images, reliability, way, terminal,
                    // operator and remark from the main order's car row to the main-region child's
                    // car row. Neither lookup is null-checked, so both rows must exist.
                    OrderSonCarInfo sonCarInfo = orderSonCarInfoDao.selectByOrderSonId(orderSonInfoMain.getId());
                    sonCarInfo.setExitChannelId(carInfo.getExitChannelId());
                    sonCarInfo.setExitNo(carInfo.getExitNo());
                    sonCarInfo.setExitImage(carInfo.getExitImage());
                    sonCarInfo.setExitReliability(carInfo.getExitReliability());
                    sonCarInfo.setSmallExitImage(carInfo.getSmallExitImage());
                    sonCarInfo.setExitWay(carInfo.getExitWay());
                    sonCarInfo.setExitTerminal(carInfo.getExitTerminal());

                    sonCarInfo.setExitOperAccount(carInfo.getExitOperAccount());
                    sonCarInfo.setExitRemark(carInfo.getExitRemark());

                    orderSonCarInfoDao.updateById(sonCarInfo);

                    log.info("[离场服务] 主离场记录更新子记录表完成，orderNum：{}", orderNum);
                }
            }
        }

    }

    /**
     * Settles an offline make-up exit for a full-nesting lot. Each OtherRegionFee entry, given in
     * fen, is added onto the matching region's child, which is closed as status 2. The main-region
     * child then gets the main order's amounts minus the summed fen. One space is queued per
     * updated region plus the exit region. The Redis fee cache is not touched on this path.
     */
    private void offlineFullNestHandle(CarExitRequest exitRequest, ReportParamHolder paramHolder, OrderInfo orderInfo, Long parkId, String orderNum, ParkInoutdevice parkInoutdevice) {

        List<CarExitRequest.OtherRegionFee> otherRegionFee = exitRequest.getOtherRegionFee();
        // 其他区域相关费用综合
        int otherRegionTotalPriceSum = 0;
        int otherRegionDiscountPriceSum = 0;
        int otherRegionPaidPriceSum = 0;

        List<OrderSonInfo> orderSonInfos = new ArrayList<>();
        // 用来存放要更新剩余车位的数据
        List<RegionFreeSpaceUpdateVo> freeSpaceUpdateVos = new ArrayList<>();
        for (CarExitRequest.OtherRegionFee regionFee : otherRegionFee) {
            // The sums grow before the child lookup, so an entry whose child is missing still
            // lowers the main-region share. A region's total is paid plus discount: 300 fen paid
            // and 200 fen discount add 500 to the total sum.
            otherRegionTotalPriceSum += regionFee.getPaidAmountFen() + regionFee.getDiscountAmountFen();
            otherRegionDiscountPriceSum += regionFee.getDiscountAmountFen();
            otherRegionPaidPriceSum += regionFee.getPaidAmountFen();

            OrderSonInfo orderSonInfo = new OrderSonInfo();
            orderSonInfo.setOrderNum(orderNum);
            orderSonInfo.setParkId(parkId);
            orderSonInfo.setRegionId(regionFee.getRegionId());
            // The lookup replaces the probe object with the stored row, or with null.
            orderSonInfo = orderSonInfoDao.selectOneByEntity(orderSonInfo);
            if (orderSonInfo == null) {
                log.warn("[端云脱机离场-小场分账] 子订单记录不存在, regionId[" + regionFee.getRegionId() + "]");
                continue;
            }

            // Fee amounts are added on top of the child's stored values. A child at 0 with 300 fen
            // paid and 200 fen discount ends with total "5.0", paid "3.0" and discount "2.0".
            BigDecimal nowPaidPrice = BigDecimal.valueOf(NumberUtils.parseFloat(orderSonInfo.getPaidPrice()));
            BigDecimal nowDiscountPrice = BigDecimal.valueOf(NumberUtils.parseFloat(orderSonInfo.getDiscountPrice()));
            BigDecimal nowTotalPrice = BigDecimal.valueOf(NumberUtils.parseFloat(orderSonInfo.getTotalPrice()));

            orderSonInfo.setServiceStatus(2);
            // 子订单新增原本计算费用+各区域累加的原价
            orderSonInfo.setTotalPrice(nowTotalPrice.add(
                    BigDecimal.valueOf((regionFee.getPaidAmountFen() + regionFee.getDiscountAmountFen()) / 100.0)
            ).toString());

            // 子订单新增原本实付金额+各区域累加的实付金额
            orderSonInfo.setPaidPrice(nowPaidPrice.add(
                    BigDecimal.valueOf(regionFee.getPaidAmountFen() / 100.0)
            ).toString());

            // 子订单新增原本优惠金额+各区域累加的优惠金额
            orderSonInfo.setDiscountPrice(nowDiscountPrice.add(BigDecimal.valueOf(
                    regionFee.getDiscountAmountFen() / 100.0
            )).toString());

            // Saved by order number and region rather than by id.
            orderSonInfoDao.updateByOrderNumAndRegionId(orderSonInfo);
            orderSonInfos.add(orderSonInfo);
            log.info("[端云脱机离场-小场分账] 更新子订单信息[{}]", orderSonInfo);
            // 更新区域空位
            freeSpaceUpdateVos.add(RegionFreeSpaceUpdateVo.builder().regionId(orderSonInfo.getRegionId())
                    .type(orderSonInfo.getType()).num(1).build());
        }

        // 主订单所在区域
        OrderSonInfo orderSonInfo = new OrderSonInfo();
        orderSonInfo.setOrderNum(orderNum);
        orderSonInfo.setParkId(parkId);
        orderSonInfo.setRegionId(parkInoutdevice.getRegionId());
        // The main-region child is looked up by the exit channel's region and must exist, or this
        // throws. Its free space is released together with the other regions'.
        OrderSonInfo orderSonInfoMain = orderSonInfoDao.selectOneByEntity(orderSonInfo);
        // The fen sum is divided by 100.0 and converted with BigDecimal.valueOf, e.g. 10 fen
        // gives 0.1.
        orderSonInfoMain.setTotalPrice(
                new BigDecimal(orderInfo.getTotalPrice()).subtract(BigDecimal.valueOf(otherRegionTotalPriceSum / 100.0)).toString()
        );
        // Paid and discount shares are derived the same way, e.g. a main paid of "10.00" minus 300
        // fen gives "7.00". No floor at zero is applied on this path.
        orderSonInfoMain.setPaidPrice(
                new BigDecimal(orderInfo.getPaidPrice()).subtract(BigDecimal.valueOf(otherRegionPaidPriceSum / 100.0)).toString()
        );
        orderSonInfoMain.setDiscountPrice(
                new BigDecimal(orderInfo.getDiscountPrice()).subtract(BigDecimal.valueOf(otherRegionDiscountPriceSum / 100.0)).toString()
        );
        orderSonInfoMain.setRegionId(parkInoutdevice.getRegionId());
        orderSonInfoDao.updateById(orderSonInfoMain);
        orderSonInfos.add(orderSonInfoMain);
        // The holder gets only the children updated here, with the other regions first and the
        // main-region child last.
        paramHolder.setOrderSonInfos(orderSonInfos);
        freeSpaceUpdateVos.add(RegionFreeSpaceUpdateVo.builder().regionId(orderSonInfoMain.getRegionId())
                .type(orderSonInfoMain.getType()).num(1).build());

        updateRegionFreeSpace(paramHolder, freeSpaceUpdateVos);
        log.info("[端云脱机离场-小场分账] 插入子订单表的主订单信息[{}]", orderSonInfoMain);


        // 更新车辆信息表
        OrderCarInfo carInfo = orderCarInfoDao.selectByOrderNum(orderNum);
        // Same car-row copy as the inline same-region path; both rows must exist.
        OrderSonCarInfo sonCarInfo = orderSonCarInfoDao.selectByOrderSonId(orderSonInfoMain.getId());
        sonCarInfo.setExitChannelId(carInfo.getExitChannelId());
        sonCarInfo.setExitNo(carInfo.getExitNo());
        sonCarInfo.setExitImage(carInfo.getExitImage());
        sonCarInfo.setExitReliability(carInfo.getExitReliability());
        sonCarInfo.setSmallExitImage(carInfo.getSmallExitImage());
        sonCarInfo.setExitWay(carInfo.getExitWay());
        sonCarInfo.setExitTerminal(carInfo.getExitTerminal());

        sonCarInfo.setExitOperAccount(carInfo.getExitOperAccount());
        sonCarInfo.setExitRemark(carInfo.getExitRemark());

        orderSonCarInfoDao.updateById(sonCarInfo);

        log.info("[离场服务] 主离场记录更新子记录表完成，orderNum：{}", orderNum);
    }


    /**
     * Settles an offline make-up exit in a half-nesting lot for the child in the exit channel's
     * region. The main order's amounts minus the other regions' fen sums are added onto that
     * child. A missing child and car row are built from the request and inserted, and the main
     * order is marked as having children. The Redis fee result is removed only if its key exists.
     */
    private void offlineHalfNestHandle(CarExitRequest exitRequest, ReportParamHolder paramHolder, OrderInfo orderInfo, Long parkId,
                                       String orderNum, Long regionId) {
        // 补单部分费用
        int otherRegionTotalPriceSum = 0;
        int otherRegionDiscountPriceSum = 0;
        int otherRegionPaidPriceSum = 0;
        List<CarExitRequest.OtherRegionFee> otherRegionFee = exitRequest.getOtherRegionFee();
        // Only the sums are built here; no other region's child is updated on this path.
        for (CarExitRequest.OtherRegionFee regionFee : otherRegionFee) {
            otherRegionTotalPriceSum += regionFee.getPaidAmountFen() + regionFee.getDiscountAmountFen();
            otherRegionDiscountPriceSum += regionFee.getDiscountAmountFen();
            otherRegionPaidPriceSum += regionFee.getPaidAmountFen();
        }


        // 用来存放要更新剩余车位的数据
        List<RegionFreeSpaceUpdateVo> freeSpaceUpdateVos = new ArrayList<>();

        OrderSonInfo orderSonInfo = new OrderSonInfo();
        orderSonInfo.setOrderNum(orderNum);
        orderSonInfo.setParkId(parkId);
        orderSonInfo.setRegionId(regionId);
        orderSonInfo = orderSonInfoDao.selectOneByEntity(orderSonInfo);

        // 车辆信息
        OrderSonCarInfo sonCarInfo = null;
        // BeanUtils.copyProperties fills the child's same-named, type-compatible properties from
        // the request. enterTime is then set to the exit time, so the built child covers a
        // zero-length stay. No space release is queued for a built child.
        if (orderSonInfo == null) {
            // 子订单不存在时按离场请求补建
            orderSonInfo = new OrderSonInfo();
            BeanUtils.copyProperties(exitRequest, orderSonInfo);
            orderSonInfo.setEnterTime(exitRequest.getExitTime());
            orderSonInfo.setOrderNum(orderNum);
            orderSonInfo.setRegionId(regionId);
            log.info("[端云-子通道离场服务] 补-子订单数据：{}", exitRequest.getPlateNum());


            // 车辆信息
            sonCarInfo = new OrderSonCarInfo();
            BeanUtils.copyProperties(exitRequest, sonCarInfo);
            log.info("[端云-子通道离场服务] 补-子订单车辆数据：{}", exitRequest.getPlateNum());

            // hasSon=1 is saved at once by order number. It also changes the shared orderInfo that
            // exit later passes to asyncHandler.
            orderInfo.setHasSon(1);
            orderInfo.setOperAccount(exitRequest.getOperAccount());
            orderInfoDao.updateByOrderNum(orderInfo);
            log.info("[端云-子通道离场服务] 补-主订单更新为hasSon字段为1：{}", exitRequest.getPlateNum());

            log.warn("未查询到子订单, orderNum[{}], regionId[{}]", orderNum, regionId);
        } else {
            // For an existing child, the car row is looked up by the child's id. It must exist,
            // because its fields are set below without a null check.
            sonCarInfo = orderSonCarInfoDao.selectByOrderSonId(orderSonInfo.getId());
            // 更新区域空位
            freeSpaceUpdateVos.add(RegionFreeSpaceUpdateVo.builder().regionId(orderSonInfo.getRegionId())
                    .type(orderSonInfo.getType()).num(1).build());
        }

        BigDecimal nowPaidPrice = BigDecimal.valueOf(NumberUtils.parseFloat(orderSonInfo.getPaidPrice()));
        BigDecimal nowDiscountPrice = BigDecimal.valueOf(NumberUtils.parseFloat(orderSonInfo.getDiscountPrice()));
        BigDecimal nowTotalPrice = BigDecimal.valueOf(NumberUtils.parseFloat(orderSonInfo.getTotalPrice()));

        // The child's total becomes its stored total plus the main total minus the fen sum. For
        // example, stored 0, a main total of "10.00" and 400 fen give 10.00 - 4.0 = 6.00, then 0.0
        // + 6.00 = "6.00". Paid and discount follow the same steps.
        orderSonInfo.setServiceStatus(2);
        // 主订单计算费用-其他区域累加的原价
        orderSonInfo.setTotalPrice(nowTotalPrice.add(
                new BigDecimal(orderInfo.getTotalPrice()).subtract(BigDecimal.valueOf(otherRegionTotalPriceSum / 100.0))
        ).toString());
        // 主订单实付金额-其他区域累加的实付金额
        orderSonInfo.setPaidPrice(nowPaidPrice.add(
                new BigDecimal(orderInfo.getPaidPrice()).subtract(BigDecimal.valueOf(otherRegionPaidPriceSum / 100.0))
        ).toString());
        // 主订单优惠金额-其他区域累加的优惠金额
        orderSonInfo.setDiscountPrice(nowDiscountPrice.add(new BigDecimal(orderInfo.getDiscountPrice()).subtract(BigDecimal.valueOf(
                otherRegionDiscountPriceSum / 100.0
        ))).toString());

        // 车辆信息
        sonCarInfo.setExitImage(exitRequest.getMaxImage());
        // On this path the car exit details come from the request itself, not from the main
        // order's car row as in the full-nesting paths.
        sonCarInfo.setSmallExitImage(exitRequest.getSmallImage());

        sonCarInfo.setExitNo(exitRequest.getInandoutName());
        sonCarInfo.setExitChannelId(exitRequest.getInandoutCode());
        sonCarInfo.setExitReliability(exitRequest.getReliability());

        sonCarInfo.setExitWay(exitRequest.getExitWay());
        sonCarInfo.setExitTerminal(exitRequest.getExitTerminal());
        sonCarInfo.setExitOperAccount(exitRequest.getOperAccount());
        sonCarInfo.setExitRemark(exitRequest.getExitRemark());

        // A null id marks the child built above. It is flagged noneEnterFlag=1 and inserted first,
        // so the id that insertWithPlateNum2 leaves on it can be set as orderSonId on the new car
        // row before that row's insert.
        if (orderSonInfo.getId() == null) {
            orderSonInfo.setNoneEnterFlag(1);
            orderSonInfoDao.insertWithPlateNum2(orderSonInfo);

            sonCarInfo.setOrderSonId(orderSonInfo.getId());
            orderSonCarInfoDao.insert(sonCarInfo);

            log.info("[端云-离场服务] 补-子订单及车辆信息新增完成: {} - {}", orderSonInfo.getId(), sonCarInfo.getId());
        } else {
            orderSonInfoDao.updateById(orderSonInfo);
            orderSonCarInfoDao.updateById(sonCarInfo);
            log.info("[端云-离场服务] 修改子订单及车辆信息完成: {} - {}", orderSonInfo.getId(), sonCarInfo.getId());
        }

        // 更新区域空位并清除小场计费结果
        updateRegionFreeSpace(paramHolder, freeSpaceUpdateVos);
        // hasKey returns a Boolean that may be null; Boolean.TRUE.equals treats null as false and
        // skips the delete.
        if (Boolean.TRUE.equals(redisTemplate.hasKey("sub:" + orderSonInfo.getOrderNum()))) {
            redisTemplate.delete("sub:" + orderSonInfo.getOrderNum());
            log.info("[端云-小场离场服务] 使用完毕，清除redis小场计费结果：{}", orderSonInfo.getOrderNum());
        }

    }


    /**
     * Splits the exit between the child in the main order's entry region and the first child
     * outside it, and gives both the passed status and oddStatus. Amounts come from the cached
     * inner-area fee result when present, and otherwise from the outside child's stored amounts.
     * Each child is saved separately. Afterwards both car rows get the request's exit details, and
     * the request's type is replaced by the outside child's type.
     */
    private void halfNestExit(CarExitRequest exitRequest, ReportParamHolder paramHolder, Integer status, Integer oddStatus, Long parkId, String orderNum, OrderInfo orderInfo, Long regionId) {
        // 该分组主订单所在区域的订单
        OrderSonInfo orderSonInfoMain = null;
        OrderSonInfo orderSonInfo = null;
        OrderSonInfo orderSonInfoParam = new OrderSonInfo();
        orderSonInfoParam.setOrderNum(orderNum);
        orderSonInfoParam.setParkId(parkId);
        // Stored on the holder before the checks below, so an early return still leaves the list
        // there.
        List<OrderSonInfo> orderSonInfos = orderSonInfoDao.selectList(orderSonInfoParam);
        paramHolder.setOrderSonInfos(orderSonInfos);
        // Here the split follows the entry region, not the exit region as in dealExit.
        // orderSonInfoMain is the first child in orderInfo's region, and orderSonInfo is the first
        // child outside it.
        if (CollectionUtils.isNotEmpty(orderSonInfos)) {
            // 取主订单
            Optional<OrderSonInfo> first1 = orderSonInfos.stream()
                    .filter(osi -> orderInfo.getRegionId().equals(osi.getRegionId()))
                    .findFirst();
            if(first1.isPresent()){
                orderSonInfoMain = first1.get();
            }
            Optional<OrderSonInfo> first2 = orderSonInfos.stream()
                    .filter(osi -> !orderInfo.getRegionId().equals(osi.getRegionId()))
                    .findFirst();
            if(first2.isPresent()){
                orderSonInfo = first2.get();
            }
        }
        // If either child is missing, the method returns without writing any child or car row,
        // queuing any space, or changing the request's type.
        if (orderSonInfoMain == null) {
            log.info("子订单不存在, orderNum[{}], regionId[{}]", orderNum, regionId);
            return;
        }

        if (orderSonInfo == null) {
            log.info("子订单不存在, orderNum[{}], regionId[{}]", orderNum, regionId);
            return;
        }

        // 子订单离场
        orderSonInfo.setExitTime(exitRequest.getExitTime());
        // If the exit channel lies in the entry region and the outside child still has
        // serviceStatus 1, its exit time falls back to its enter time. Otherwise it keeps the
        // request's exit time. In both cases its status is then overwritten with the passed
        // status.
        if (regionId.equals(orderSonInfoMain.getRegionId()) && 1 == orderSonInfo.getServiceStatus()) {
            // 出大场-小场出未识别
            orderSonInfo.setExitTime(orderSonInfo.getEnterTime());
            log.info("出大场-小场出未识别，使用入场时间作为出场时间：{}", orderSonInfo);
        }
        orderSonInfo.setServiceStatus(status);
        orderSonInfo.setOddStatus(oddStatus);

        // Taken after the status change but before any price change, so these hold the outside
        // child's stored amounts.
        BigDecimal nowPaidPrice = BigDecimal.valueOf(NumberUtils.parseFloat(orderSonInfo.getPaidPrice()));
        BigDecimal nowDiscountPrice = BigDecimal.valueOf(NumberUtils.parseFloat(orderSonInfo.getDiscountPrice()));
        BigDecimal nowTotalPrice = BigDecimal.valueOf(NumberUtils.parseFloat(orderSonInfo.getTotalPrice()));
        BigDecimal nowBalancePrice = BigDecimal.valueOf(NumberUtils.parseFloat(orderSonInfo.getBalancePrice()));

        QueryOrderFeeResponse queryOrderFeeResponse = redisUtils.get("sub:" + orderInfo.getOrderNum(), QueryOrderFeeResponse.class);
        log.info("[端云-车辆离场服务] 小场计费结果：{}", queryOrderFeeResponse);
        // 主子订单信息处理
        orderSonInfoMain.setServiceStatus(status);
        orderSonInfoMain.setOddStatus(oddStatus);
        orderSonInfoMain.setExitTime(exitRequest.getExitTime());

        // 用来存放要更新剩余车位的数据
        List<RegionFreeSpaceUpdateVo> freeSpaceUpdateVos = new ArrayList<>();
        // One space is released, only in the exit channel's region. Its type comes from the first
        // child in that region, and is null if no child is there.
        freeSpaceUpdateVos.add(RegionFreeSpaceUpdateVo.builder().num(1).regionId(regionId)
                .type(orderSonInfos.stream()
                        .filter(osi -> regionId.equals(osi.getRegionId()))
                        .findFirst().map(OrderInfo::getType).orElse(null)).build());

        // 该订单无需支付也不需要计费
        boolean noPay = NumberUtils.parseFloat(orderInfo.getTotalPrice()) == 0;
        // 没有小场计费结果
        if (queryOrderFeeResponse == null) {
            // Without a fee result, the main child takes the main amounts minus the outside
            // child's stored amounts, e.g. "10.00" minus 2.5 gives "7.50". The outside child keeps
            // its amounts, rewritten in parsed form such as "2.5". noPay zeroes both children.
            orderSonInfoMain.setTotalPrice(noPay?"0.00":(new BigDecimal(orderInfo.getTotalPrice()).subtract(nowTotalPrice).toString()));
            orderSonInfoMain.setPaidPrice(noPay?"0.00":(new BigDecimal(orderInfo.getPaidPrice()).subtract(nowPaidPrice).toString()));
            orderSonInfoMain.setDiscountPrice(noPay?"0.00":(new BigDecimal(orderInfo.getDiscountPrice()).subtract(nowDiscountPrice).toString()));
            if (orderInfo.getBalancePrice() != null) {
                orderSonInfoMain.setBalancePrice(orderInfo.getBalancePrice().subtract(nowBalancePrice));
            }
            orderSonInfoMain.setOperAccount(exitRequest.getOperAccount());

            orderSonInfoDao.updateById(orderSonInfoMain);

            // 主子订单不是同一条记录时才更新子订单
            if (!orderSonInfoMain.getId().equals(orderSonInfo.getId())) {
                orderSonInfo.setTotalPrice(noPay?"0.00":nowTotalPrice.toString());
                orderSonInfo.setPaidPrice(noPay?"0.00":nowPaidPrice.toString());
                orderSonInfo.setDiscountPrice(noPay?"0.00":nowDiscountPrice.toString());
                orderSonInfo.setOperAccount(exitRequest.getOperAccount());
                orderSonInfoDao.updateById(orderSonInfo);
                log.info("更新子订单表，子订单id：{}", orderSonInfo.getId());
            }
        } else {
            if (noPay) {
                orderSonInfo.setTotalPrice("0.00");
                orderSonInfo.setPaidPrice("0.00");
                orderSonInfo.setDiscountPrice("0.00");
                orderSonInfo.setOperAccount(exitRequest.getOperAccount());
                orderSonInfoDao.updateById(orderSonInfo);

                orderSonInfoMain.setTotalPrice("0.00");
                orderSonInfoMain.setPaidPrice("0.00");
                orderSonInfoMain.setDiscountPrice("0.00");
                orderSonInfoMain.setOperAccount(exitRequest.getOperAccount());
                orderSonInfoDao.updateById(orderSonInfoMain);

                redisTemplate.delete("sub:" + orderInfo.getOrderNum());
                log.info("[端云-车辆离场服务] 使用完毕，清除redis小场计费结果：{}", orderInfo.getOrderNum());
            } else {
                // Same rules as the inline split in dealExit, except that the discount is also
                // rounded half-up to two places here. The outside child is saved before the main
                // child's shares are derived from its new values.
                orderSonInfo.setTotalPrice(queryOrderFeeResponse.getTotalAmount());
                // 主订单实付为0时子订单实付记为0
                orderSonInfo.setPaidPrice(NumberUtils.parseFloat(orderInfo.getPaidPrice())==0?"0.00":
                        new BigDecimal(queryOrderFeeResponse.getPaidAmount()).add(new BigDecimal(queryOrderFeeResponse.getUnpayPrice())).setScale(2, RoundingMode.HALF_UP).toString());
                orderSonInfo.setDiscountPrice(new BigDecimal(queryOrderFeeResponse.getDiscountAmount()).add(new BigDecimal(queryOrderFeeResponse.getDiscountPrice())).setScale(2, RoundingMode.HALF_UP).toString());
                // 免费放行处理
                if (OrderOddStatusEnum.免费放行.getVal().equals(oddStatus)) {
                    orderSonInfo.setPaidPrice(nowPaidPrice.toString());
                    orderSonInfo.setDiscountPrice(new BigDecimal(orderSonInfo.getTotalPrice()).subtract(nowPaidPrice).toString());
                }

                orderSonInfo.setOddStatus(oddStatus);
                if (NumberUtils.parseFloat(orderInfo.getBalancePrice()) > 0) {
                    // 出场结算使用余额时，停止写入paid_price字段，写入balance_price
                    orderSonInfo.setPaidPrice("0.00");
                    orderSonInfo.setBalancePrice(new BigDecimal(queryOrderFeeResponse.getUnpayPrice()));
                }


                orderSonInfo.setOperAccount(exitRequest.getOperAccount());
                orderSonInfoDao.updateById(orderSonInfo);

                // 子订单+子计费结果原价相加应与主订单的原价一致
                // 主订单-子订单原价即为需要给予主订单的原价
                BigDecimal sonInfoMainTotalPrice = new BigDecimal(orderInfo.getTotalPrice()).subtract(new BigDecimal(orderSonInfo.getTotalPrice()));
                // Each share is the main amount minus the outside child's, floored at "0.00": a
                // main total of "10.00" with an outside "12.00" stores "0.00".
                orderSonInfoMain.setTotalPrice(sonInfoMainTotalPrice.compareTo(BigDecimal.ZERO) > 0 ? sonInfoMainTotalPrice.toString() : "0.00");
                BigDecimal sonInfoMainPaidPrice = new BigDecimal(orderInfo.getPaidPrice()).subtract(new BigDecimal(orderSonInfo.getPaidPrice()));
                orderSonInfoMain.setPaidPrice(sonInfoMainPaidPrice.compareTo(BigDecimal.ZERO) > 0 ? sonInfoMainPaidPrice.toString() : "0.00");
                BigDecimal sonInfoMainDiscountPrice = new BigDecimal(orderInfo.getDiscountPrice()).subtract(new BigDecimal(orderSonInfo.getDiscountPrice()));
                orderSonInfoMain.setDiscountPrice(sonInfoMainDiscountPrice.compareTo(BigDecimal.ZERO) > 0 ? sonInfoMainDiscountPrice.toString() : "0.00");
                if (NumberUtils.parseFloat(orderInfo.getBalancePrice()) > 0 && orderSonInfo.getBalancePrice() != null) {
                    orderSonInfoMain.setBalancePrice(orderInfo.getBalancePrice().subtract(orderSonInfo.getBalancePrice()));
                }
                orderSonInfoMain.setOperAccount(exitRequest.getOperAccount());

                orderSonInfoDao.updateById(orderSonInfoMain);
                redisTemplate.delete("sub:" + orderInfo.getOrderNum());
                log.info("[端云-车辆离场服务] 使用完毕，清除redis小场计费结果：{}", orderInfo.getOrderNum());
            }
        }

        // Runs after both branches, whether or not a fee result was found.
        updateRegionFreeSpace(paramHolder, freeSpaceUpdateVos);

        // 车辆信息
        OrderSonCarInfo sonCarInfoMain = orderSonCarInfoDao.selectByOrderSonId(orderSonInfoMain.getId());
        // Each car row is updated only when it is found. It gets the request's channel, number,
        // images, way, terminal, operator and remark; exit reliability is not copied on this path.
        if (sonCarInfoMain != null) {
            sonCarInfoMain.setExitChannelId(exitRequest.getInandoutCode());
            sonCarInfoMain.setExitNo(exitRequest.getInandoutName());
            sonCarInfoMain.setExitImage(exitRequest.getMaxImage());
            sonCarInfoMain.setSmallExitImage(exitRequest.getSmallImage());

            sonCarInfoMain.setExitWay(exitRequest.getExitWay());
            sonCarInfoMain.setExitTerminal(exitRequest.getExitTerminal());
            sonCarInfoMain.setExitOperAccount(exitRequest.getOperAccount());
            sonCarInfoMain.setExitRemark(exitRequest.getExitRemark());

            orderSonCarInfoDao.updateById(sonCarInfoMain);
            log.info("[离场服务] 更新子订单信息表完成，sonCarInfo：{}", sonCarInfoMain);
        }
        OrderSonCarInfo sonCarInfo = orderSonCarInfoDao.selectByOrderSonId(orderSonInfo.getId());
        if (sonCarInfo != null) {
            sonCarInfo.setExitChannelId(exitRequest.getInandoutCode());
            sonCarInfo.setExitNo(exitRequest.getInandoutName());
            sonCarInfo.setExitImage(exitRequest.getMaxImage());
            sonCarInfo.setSmallExitImage(exitRequest.getSmallImage());

            sonCarInfo.setExitWay(exitRequest.getExitWay());
            sonCarInfo.setExitTerminal(exitRequest.getExitTerminal());
            sonCarInfo.setExitOperAccount(exitRequest.getOperAccount());
            sonCarInfo.setExitRemark(exitRequest.getExitRemark());

            orderSonCarInfoDao.updateById(sonCarInfo);
            log.info("[离场服务] 更新子订单信息表完成，sonCarInfo2：{}", sonCarInfo);
        }

        // exit checks this type for the month-card task after dealExit returns, and asyncHandler
        // receives the same request object.
        exitRequest.setType(orderSonInfo.getType());

    }

}
