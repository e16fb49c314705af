/*
 * Runs the first step of the parking fee query chain: it prepares the order's billing window and
 * decides whether the vehicle parks free before any charge is computed. queryFee calls
 * queryFeeObject, stores its response on the shared FeeParamHolder and passes the holder to
 * ComputeFeeHandleChain unless a free case set the break flag. queryFeeObject moves the order's
 * entry time forward by the new-energy first-free time and then by the daily cumulative free time.
 * It then checks official, monthly and visitor vehicles, and each of these checks can end the
 * chain with a free response. Otherwise it writes the adjusted start, end and park time into the
 * holder for the next step.
 */
package com.ellerix.park.service.queryfee.chain;

import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUnit;
import cn.hutool.core.date.DateUtil;

import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.park.service.queryfee.FeeParamHolder;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.charge.dto.OrderSumFeeDto;
import com.ellerix.cloudcenter.domain.request.QueryOrderFeeRequest;
import com.ellerix.cloudcenter.domain.response.PlateTypeDto;
import com.ellerix.cloudcenter.domain.response.QueryOrderFeeResponse;
import com.ellerix.common.constants.PlateTypeEnum;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.utils.DateTools;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.common.utils.StringUtils;
import com.ellerix.order.dao.OrderCarInfoDao;
import com.ellerix.order.dao.OrderInfoDao;
import com.ellerix.order.domain.entity.OrderCarInfo;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.park.domain.constant.RedisDiscountKeyConstant;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.service.queryfee.MonthFeeDto;
import com.ellerix.park.service.queryfee.MonthFeeHandle;
import com.ellerix.park.service.queryfee.QueryFeeChainAbstract;
import com.ellerix.third.utils.RedisUtils;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import java.util.Objects;

/**
 * @method: 计费前处理逻辑
 */
@Service
@Slf4j
public class PreFeeHandleChain extends QueryFeeChainAbstract {

    @Autowired
    private OrderInfoDao orderInfoDao;
    @Autowired
    private OrderCarInfoDao orderCarInfoDao;
    @Autowired
    private MonthFeeHandle monthFeeHandle;
    @Autowired
    private ParkService parkService;
    @Autowired
    private RedisUtils redisUtils;
  
    /**
     * Next step of the chain, set once through the constructor; queryFee forwards to it only while
     * the holder's break flag is unset.
     */
    private final ComputeFeeHandleChain nextChain;

    @Autowired
    public PreFeeHandleChain(ComputeFeeHandleChain nextChain) {
        this.nextChain = nextChain;
    }

    @Override
    public QueryOrderFeeResponse queryFee(FeeParamHolder feeParamHolder) {
        QueryOrderFeeResponse queryOrderFeeResponse = this.queryFeeObject(feeParamHolder);
        feeParamHolder.setQueryOrderFeeResponse(queryOrderFeeResponse);
        // A free result from queryFeeObject sets the break flag, so that result is returned as is;
        // otherwise the placeholder response stored above is replaced by the next step's result.
        if (!feeParamHolder.isBreak() && Objects.nonNull(nextChain)) {
            return nextChain.queryFee(feeParamHolder);
        }
        return queryOrderFeeResponse;
    }

    /**
     * Changes the holder's OrderInfo in place, so the car type and entry time set here are what
     * later steps see.
     */
    public QueryOrderFeeResponse queryFeeObject(FeeParamHolder feeParamHolder){
        QueryOrderFeeRequest queryOrderFeeRequest = feeParamHolder.getQueryOrderFeeRequest();
        OrderInfo orderInfo = feeParamHolder.getOrderInfo();
        Park park = feeParamHolder.getPark();
        ParkConfig parkConfig = feeParamHolder.getParkConfig();
        Long parkId = park.getId();
        Integer carType = queryOrderFeeRequest.getCarType();
        // A car type sent with the request overrides the one stored on the order; null keeps the
        // stored one.
        if (carType != null) {
            orderInfo.setCarType(carType);
        }
        
        Long endTime = feeParamHolder.getEndTime();
        // With no end time in the holder, the fee is computed up to now; times here are epoch
        // seconds, as the millisecond conversions in the helpers below show.
        if (Objects.isNull(endTime)){
            endTime = DateTools.unixTimestamp();
        }
        
        Long startTime = orderInfo.getEnterTime();
        // The new-energy check grants free time only when this result is null, and the result is
        // stored on the holder at the end.
        OrderSumFeeDto feeDto = getPaidFee(orderInfo.getOrderNum(), parkId);

        // A failure in the new-energy step, such as a null discount-minutes value, is only logged;
        // the start time then stays at the real entry time and billing goes on.
        try{
            Integer batteryCarFreeTime = getBatteryCarForFree(orderInfo, feeDto, parkConfig, parkId, endTime - startTime);
            startTime = startTime + batteryCarFreeTime;
            orderInfo.setEnterTime(startTime);
        }catch (Exception e){
            log.error("处理失败: {}. queryOrderFeeRequest[{}], orderInfo[{}], park[{}], parkConfig[{}]",
                    e.getMessage(), queryOrderFeeRequest, orderInfo, park, parkConfig, e);
        }

        // parkTime is taken after the new-energy shift but before the cumulative shift, so free
        // responses and the holder report a time that still includes the cumulative free part.
        long parkTime = endTime - startTime;
        startTime = cumulativeHandle(parkConfig, orderInfo, startTime, endTime);

        int freeTimeAfterPay = NumberUtils.toPrimitive(parkConfig.getIsfreeAfterpay(15));
        // 公务车
        if (NumberUtils.toPrimitive(parkConfig.getFreeOfficialCars()) == 1 && PlateTypeDto.officialCar(orderInfo.getPlateNum())){
            QueryOrderFeeResponse freeRet = getFreeRet(orderInfo, feeParamHolder.getQueryTime(), parkTime, freeTimeAfterPay, park.getParkName());
            log.info("公务车无需缴费返回，车牌号：{}", orderInfo.getPlateNum());
            feeParamHolder.setBreak(true);
            return freeRet;
        }
        // 包月车
        MonthFeeDto monthFeeDto = monthFeeHandle.getMonthFeeParam(feeParamHolder, parkId, orderInfo, startTime, endTime, parkConfig, 0);
        if (monthFeeDto != null) {
            if (monthFeeDto.isMonthRet()) {
                QueryOrderFeeResponse monthCarRet = getFreeRet(orderInfo, feeParamHolder.getQueryTime(), parkTime, freeTimeAfterPay, park.getParkName());
                feeParamHolder.setBreak(true);
                return monthCarRet;
            }
            if (Objects.nonNull(monthFeeDto.getNewStartTime())) {
                startTime = monthFeeDto.getNewStartTime();
            }
            if (Objects.nonNull(monthFeeDto.getNewEndTime())) {
                endTime = monthFeeDto.getNewEndTime();
            }
            feeParamHolder.setCsFeeType(monthFeeDto.getCsFeeType());
            feeParamHolder.setCsMonthCarFee(monthFeeDto.isCsMonthCarFee());
            feeParamHolder.setCsStartTime(monthFeeDto.getCsStartTime());
            feeParamHolder.setCsEndTime(monthFeeDto.getCsEndTime());
            feeParamHolder.setCsSwitchTime(monthFeeDto.getCsSwitchTime());
            feeParamHolder.setBillIdList(monthFeeDto.getBillIdList());
        }
        // 访客车预约
        Integer type = orderInfo.getType();
        // Visitor orders are free only when the park sets visitIscharge to exactly 0; null or any
        // other value falls through to normal billing.
        if (PlateTypeEnum.访客车辆.getType().equals(type)) {
            Integer visitIscharge = parkConfig.getVisitIscharge();
            if (Objects.nonNull(visitIscharge) && visitIscharge == 0) {
                QueryOrderFeeResponse monthCarRet = getFreeRet(orderInfo, feeParamHolder.getQueryTime(), parkTime, freeTimeAfterPay, park.getParkName());
                log.info("预约车无需缴费返回，车牌号：{}", orderInfo.getPlateNum());
                feeParamHolder.setBreak(true);
                return monthCarRet;
            }
        }

        // ComputeFeeHandleChain works from these values; the empty response returned here is only
        // a placeholder that queryFee stores before delegating.
        feeParamHolder.setParkTime(parkTime);
        feeParamHolder.setStartTime(startTime);
        feeParamHolder.setEndTime(endTime);
        feeParamHolder.setOrderInfo(orderInfo);
        feeParamHolder.setOrderSumFeeDto(feeDto);
        return new QueryOrderFeeResponse();
    }


    /**
     * 新能源首免(当天一单)
     * @param orderInfo
     * @param feeDto
     * @param parkConfig
     * @param parkId
     * @param parkTime
     * @return 首免时长
     */
    private Integer getBatteryCarForFree(OrderInfo orderInfo, OrderSumFeeDto feeDto, ParkConfig parkConfig, Long parkId, Long parkTime) {
        Integer newEnergyDiscountMinutes;
        // Free time applies only when the park enables new-energy charging rules and no paid-fee
        // summary was found for the order; every other path returns 0.
        boolean isOpenFlag = Integer.valueOf(1).equals(parkConfig.getIsNewenergyCharge());
        if (isOpenFlag && feeDto == null) {
            OrderCarInfo carInfo = orderCarInfoDao.selectByOrderNum(orderInfo.getOrderNum());
            Long startTimeForMatch;
            Long endTimeForMatch;
            // Without a car-info record the plate color is unknown, so no free time is given.
            if (carInfo == null) {
                return 0;
            }
            String plateColor = carInfo.getPlateColor();
            // Only plates whose recorded color contains 绿 qualify.
            if (!StringUtils.isEmpty(plateColor) && plateColor.contains("绿")) {
                // The window is today in epoch seconds, taken from the current clock rather than
                // from the order's entry time.
                startTimeForMatch = DateUtil.beginOfDay(DateUtil.date()).getTime() / 1000;
                endTimeForMatch = DateUtil.endOfDay(DateUtil.date()).getTime() / 1000;
                //统计当天出场的订单的车牌(一天一次)
                Integer count = orderInfoDao.countRecentExitByEnterTime(parkId, orderInfo.getPlateNum(), startTimeForMatch, endTimeForMatch);
                //获取新能源车免时长
                newEnergyDiscountMinutes = parkConfig.getNewEnergyDiscountMinutes();
                // 新能源减去系统免费时长
                ObjectResponse<Integer> parkFreeTime = parkService.getFreeTime(parkId);
                if(ObjectResponse.isSuccess(parkFreeTime) || parkFreeTime.getData() != null) {
                    // 新能源配置时长单位分钟，转换为秒
                    int BATTERY_FREEDOM_SECONDS = Math.max((newEnergyDiscountMinutes * 60) - (parkFreeTime.getData() * 60), 0);
                    // 此处转为秒判断
                    Integer TWO_HOUR_SECONDS = (newEnergyDiscountMinutes) * 60;
                    //count==0 表示当天第一次
                    Long newFreeParkTime = count > 0 ? 0L : parkTime > TWO_HOUR_SECONDS ? BATTERY_FREEDOM_SECONDS : parkTime - 1;
                    log.info("运算新能源首免结果, platenum[{}], parkTime[{}],  freeParkTime[{}]",
                            orderInfo.getPlateNum(), parkTime, newFreeParkTime);
                    // Narrowed to int; the caller adds it to the entry time.
                    return newFreeParkTime.intValue();
                }
            }
        }
        return 0;
	}

    /**
     * 累计出场免费时间处理
     * @param parkConfig
     * @param orderInfo
     * @param startTime
     * @param endTime
     */
    private Long cumulativeHandle(ParkConfig parkConfig, OrderInfo orderInfo, Long startTime, Long endTime) {
        // Null or false leaves the start time unchanged.
        Boolean enableNaturalDayCumulativeFree = parkConfig.getEnableNaturalDayCumulativeFree();
        if (enableNaturalDayCumulativeFree != null && enableNaturalDayCumulativeFree) {
            long parkTime = endTime - startTime;
            // Daily allowance, configured in minutes, converted to seconds; null means 0.
            long cumulativeFreeDuration = parkConfig.getCumulativeFreeDuration() == null ? 0 : parkConfig.getCumulativeFreeDuration().longValue()*60;
            // Amount already used today for this park and plate; when present, only the remainder
            // of the allowance can be granted.
            Long usedCumulativeFreeDuration = redisUtils.get(RedisDiscountKeyConstant.USED_CUMULATIVE_FREE_DURATION + parkConfig.getParkId() + ":" + orderInfo.getPlateNum(), Long.class);
            long currentCumulativeFreeDuration = 0L;
            long cumulativeFreeTime = 0L;
            // 当天已使用过累计免费时长
            if (usedCumulativeFreeDuration != null) {
                // The remainder is granted up to the stay length; for example a 3600 allowance,
                // 2400 used and an 1800 stay give 1200, and a zero or negative balance grants
                // nothing.
                long balance = cumulativeFreeDuration - usedCumulativeFreeDuration;
                if (balance > 0) {
                    if (parkTime < balance) {
                        cumulativeFreeTime += parkTime;
                        currentCumulativeFreeDuration = parkTime;
                    } else {
                        cumulativeFreeTime += balance;
                        currentCumulativeFreeDuration = balance;
                    }
                }
            } else {
                // With no usage record, the stay is split by calendar day and each day's part is
                // capped at the allowance.
                DateTime startDate = DateUtil.date(startTime * 1000);
                DateTime endDate = DateUtil.date(endTime * 1000);
                // Called with isReset true, this counts calendar days between entry and exit; minus
                // one gives the whole days in between. Each such day adds one full daily allowance.
                long betweenDay = DateUtil.betweenDay(startDate, endDate, true) - 1;
                boolean sameDay = DateUtil.isSameDay(startDate, DateUtil.date(endTime * 1000));
                if (!sameDay) {
                    // 不同一天
                    long startTimeDuration = DateUtil.endOfDay(startDate).getTime() / 1000 - startTime;
                    if (startTimeDuration < cumulativeFreeDuration) {
                        cumulativeFreeTime += startTimeDuration;
                    } else {
                        cumulativeFreeTime += cumulativeFreeDuration;
                    }
                    // 加上相隔天数的累计时长
                    cumulativeFreeTime += betweenDay * cumulativeFreeDuration;
                    // 出场当天已停时长
                    long endDayBetweenSecond = DateUtil.between(DateUtil.beginOfDay(endDate), endDate, DateUnit.SECOND);
                    if (endDayBetweenSecond < cumulativeFreeDuration) {
                        cumulativeFreeTime += endDayBetweenSecond;
                        currentCumulativeFreeDuration = endDayBetweenSecond;
                    } else {
                        cumulativeFreeTime += cumulativeFreeDuration;
                        currentCumulativeFreeDuration = cumulativeFreeDuration;
                    }
                } else {
                    // 同一天
                    if (parkTime < cumulativeFreeDuration) {
                        cumulativeFreeTime += parkTime;
                        currentCumulativeFreeDuration = parkTime;
                    } else {
                        cumulativeFreeTime += cumulativeFreeDuration;
                        currentCumulativeFreeDuration = cumulativeFreeDuration;
                    }
                }
            }
            // Today's granted amount is written under a different key from the one read above,
            // expiring at the end of the current day.
            if (currentCumulativeFreeDuration > 0) {
                long expireTime = DateUtil.endOfDay(DateUtil.date()).getTime() / 1000 - DateUtil.date().getTime() / 1000;
                redisUtils.set(RedisDiscountKeyConstant.CURRENT_CUMULATIVE_FREE_DURATION + parkConfig.getParkId() + ":" + orderInfo.getPlateNum(), currentCumulativeFreeDuration, expireTime);
            }
            log.info("cumulative:plateNum:{}, endTime={}, cumulativeFreeTime={}", orderInfo.getPlateNum(), endTime, cumulativeFreeTime);
            // The total is added to the start time and written back to the order, so later steps
            // bill a shorter window.
            if (cumulativeFreeTime > 0) {
                startTime += cumulativeFreeTime;
                orderInfo.setEnterTime(startTime);
            }
        }
        return startTime;
    }

}
