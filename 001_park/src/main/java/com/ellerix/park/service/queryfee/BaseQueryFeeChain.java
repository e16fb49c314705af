/*
 * Computes parking fees for query-fee handlers and builds the fee responses they return. chargeFee
 * is the core: it passes entry and exit seconds plus the park's charge configuration strings to
 * the native Clibrary, retries through a database-backed native call when the result is negative,
 * then rounds the amount and may apply the no-small-change rule. getMaxFeePara reuses chargeFee to
 * bill time beyond a 24-hour cap window. getFeeStatus, getFreeRet, getFreeRetWithPaidPrice,
 * setBasePara and getPaidFee turn amounts and payment totals into response fields.
 * resolveHolsFeeParams splits a time span into holiday and ordinary segments. All times are epoch
 * seconds, and the static FORMAT instance is shared by every caller.
 */
package com.ellerix.park.service.queryfee;

import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.baomidou.mybatisplus.extension.conditions.query.LambdaQueryChainWrapper;
import com.ellerix.basics.constants.RegionChargePlateTypeConsts;
import com.ellerix.basics.domain.entity.NotWorkDay;
import com.ellerix.basics.domain.entity.RegionChargeconfig;
import com.ellerix.basics.domain.entity.park.ParkChargeconfig;
import com.ellerix.basics.domain.entity.park.ParkRegion;
import com.ellerix.park.service.queryfee.BaseFeeParamHolder;
import com.ellerix.basics.service.charge.impl.ParkChargeConfigServiceImpl;
import com.ellerix.basics.service.other.NotWorkDayServiceImpl;
import com.ellerix.cloudcenter.domain.charge.dto.OrderSumFeeDto;
import com.ellerix.cloudcenter.domain.order.SumPayByOrderNumDto;
import com.ellerix.cloudcenter.domain.response.QueryOrderFeeResponse;
import com.ellerix.common.constants.PlateColorEnum;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.common.utils.DateTools;
import com.ellerix.common.utils.DateUtils;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.common.utils.StringUtils;
import com.ellerix.order.dao.OrderPayDao;
import com.ellerix.order.domain.entity.OrderCarInfo;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.order.domain.entity.OrderPay;
import com.ellerix.order.service.impl.OrderCarInfoServiceImpl;
import com.ellerix.park.config.JdbcProperties;
import com.ellerix.park.service.park.impl.ParkRegionServiceImpl;
import com.ellerix.park.service.park.impl.RegionChargeconfigServiceImpl;
import com.ellerix.park.service.runso.Clibrary;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 停车费用计算基类
 */
public abstract class BaseQueryFeeChain {
    private static final Logger log = LoggerFactory.getLogger(BaseQueryFeeChain.class);
    /**
     * Lower bound in epoch seconds for a billing start; chargeFee rejects any earlier startTime
     * with code 3001 before calling the native library.
     */
    private static final Long SYS_START_TIME = 1546272000L;//2019-01-01 00:00:00
    /**
     * Supplies the host, user name and password that the database-backed native fallback in
     * chargeFee connects with.
     */
    @Autowired
    private JdbcProperties jdbcProperties;
    /**
     * Source of the paid-payment aggregates used by getPaidFee and getMaxFeePara.
     */
    @Autowired
    private OrderPayDao orderPayDao;

    /**
     * This service and the four below it are used only by resolveHolsFeeParams, to find the
     * region, plate-colour info, holiday charge rules and non-working days.
     */
    @Autowired
    private ParkRegionServiceImpl parkRegionService;
    @Autowired
    private OrderCarInfoServiceImpl orderCarInfoService;
    @Autowired
    private RegionChargeconfigServiceImpl regionChargeconfigService;
    @Autowired
    private ParkChargeConfigServiceImpl parkChargeConfigService;
    @Autowired
    private NotWorkDayServiceImpl notWorkDayService;

    /**
     * 两位小数四舍五入
     */
    protected static DecimalFormat FORMAT = new DecimalFormat("###.##") {
        // Both format overrides are synchronized because DecimalFormat is not thread-safe and this
        // one static instance serves all threads; the pattern prints at most two decimals and
        // drops trailing zeros, so 0 prints as "0" and 3.50 as "3.5".
        @Override
        public synchronized StringBuffer format(double number, StringBuffer result, FieldPosition fieldPosition) {
            return super.format(number, result, fieldPosition);
        }

        @Override
        public synchronized StringBuffer format(long number, StringBuffer result, FieldPosition fieldPosition) {
            return super.format(number, result, fieldPosition);
        }
    };

    /**
     * @param feeParamHolder     feeParamHolder
     * @param parkId             停车场ID
     * @param billId             账单ID
     * @param startTime          进场时间(10位)
     * @param tmExit             假出场时间(当前时间)
     * @param discountMinutes    优惠分钟数
     * @param isPaid             是否支付过
     * @param carType            车辆类型 1=小车 2=大车
     * @param isCsMonthCarFee    是否是传传的计费规则
     * @param csFeeType          传传费用类型
     * @param csStartTime        传传包月时间段开始时间
     * @param csEndTime          传传包月时间段结束时间
     * @param csSwitchTime       传传月卡切换时间
     * @param isUseFreetime      是否计算免费时段(当前是用于计算补差额, 计算免费时段在内)
     * @return 计费金额, 计算失败时抛出异常
     */
    protected float chargeFee(BaseFeeParamHolder feeParamHolder,
                              Long parkId,
                              Integer billId,
                              int startTime,
                              int tmExit,
                              int discountMinutes,
                              boolean isPaid,
                              Integer carType,
                              boolean isCsMonthCarFee,
                              int csFeeType,
                              String csStartTime,
                              String csEndTime,
                              Long csSwitchTime,
                              boolean isUseFreetime) {
        // Delegates with the holder's charge configuration for billId and area type 1;
        // getMaxFeePara calls this form for the fee after a cap window.
        return chargeFee(feeParamHolder, parkId, billId, startTime, tmExit, discountMinutes, isPaid,
                carType, isCsMonthCarFee, csFeeType, csStartTime, csEndTime, csSwitchTime, isUseFreetime,
                feeParamHolder.getParkChargeConfig(billId), 1);
    }

    /**
     * Full form: a null parkChargeconfig is replaced by the holder's config for billId, and the
     * result is never negative because a negative native result ends in an exception.
     */
    protected float chargeFee(BaseFeeParamHolder feeParamHolder,
                              Long parkId,
                              Integer billId,
                              int startTime,
                              int tmExit,
                              int discountMinutes,
                              boolean isPaid,
                              Integer carType,
                              boolean isCsMonthCarFee,
                              int csFeeType,
                              String csStartTime,
                              String csEndTime,
                              Long csSwitchTime,
                              boolean isUseFreetime,
                              ParkChargeconfig parkChargeconfig,
                              int areaType) {

        // int startTime is compared with the Long floor after unboxing, so a zero or garbage entry
        // time fails here instead of inside the native code.
        if(startTime < SYS_START_TIME) {
            throw new ResponseBodyException("3001", "计费开始时间非法");
        }

        final Clibrary instance = Clibrary.INSTANTCE;
        // The native flags are ints; note that useFreeTime is inverted, so isUseFreetime true is
        // sent as 0 and false as 1.
        int chargeFlag = isPaid ? 1 : 0;
        int useFreeTime = isUseFreetime ? 0 : 1;
        float fFeeNew, fFeeOld;
        long before = System.currentTimeMillis();

        try {
            // Both strings are built by the holder: the park-level config and the rule of the
            // chosen bill template, and both are passed to the JSON native call.
            final String sChargeConfigCfg = feeParamHolder.getSChargeConfigCfg(feeParamHolder.getParkConfig());
            parkChargeconfig = parkChargeconfig == null ? feeParamHolder.getParkChargeConfig(billId) : parkChargeconfig;
            String sChargeRule = feeParamHolder.getSChargeRule(parkChargeconfig);
            log.info("[SO计算费用] startTime:{},tmExit:{}, 计费时长:{}, discountMinutes:{},chargeFlag:{},carType:{},parkId:{},{},{},{},{},{}, {}",
                    startTime, tmExit, (tmExit - startTime), discountMinutes, chargeFlag, carType, parkId,csStartTime,csEndTime,csFeeType,csSwitchTime, useFreeTime, parkChargeconfig.getBilltypename());

            //存在包月时间段
            if (isCsMonthCarFee) {
                fFeeNew = instance.chargeinterface_time_json(startTime, tmExit, discountMinutes, chargeFlag, carType, sChargeConfigCfg, sChargeRule, csStartTime, csEndTime, csFeeType, csSwitchTime == null ? 0 : csSwitchTime.intValue(), useFreeTime);
            } else {
                fFeeNew = instance.chargeinterface_json(startTime, tmExit, discountMinutes, chargeFlag, carType, sChargeConfigCfg, sChargeRule, useFreeTime);
            }
            log.info("[SO计算费用] [{}]元", fFeeNew);

            // A negative amount from the JSON call means the parameters were rejected, so the
            // older native entry points are tried; they read the rules themselves from the
            // database given by jdbcProperties.
            if (fFeeNew < 0) {
                // 获取库的连接参数
                String dbserver = jdbcProperties.getHost();
                String username = jdbcProperties.getUsername();
                String password = jdbcProperties.getPassword();

                //调用旧版本接口试一下
                if (isCsMonthCarFee) {
                    // The password is replaced by a mask in this log line, while the real value
                    // still goes to the native call.
                    log.info("[SO计算费用] startTime:{},tmExit:{}, 计费时长:{},discountMinutes:{},chargeFlag:{},carType:{},parkId:{},billId:{},{},{},{},{},{},{},{},{}",
                            startTime, tmExit, (tmExit - startTime), discountMinutes, chargeFlag, carType, parkId.intValue(), billId, dbserver, username, "******",csStartTime,csEndTime,csFeeType,csSwitchTime == null ? 0 : csSwitchTime.intValue(), useFreeTime);
                    fFeeOld = instance.chargeinterface_time_db_freetime(startTime, tmExit, discountMinutes, chargeFlag, carType, parkId.intValue(),
                            billId, dbserver, username, password, csStartTime, csEndTime, csFeeType, csSwitchTime == null ? 0 : csSwitchTime.intValue(), useFreeTime);

                } else {
                    fFeeOld = instance.chargeinterface_db_freetime(startTime, tmExit, discountMinutes, chargeFlag, carType, parkId.intValue(),
                            billId, dbserver, username, password, useFreeTime);
                }
                log.info("[SO旧版计算费用] 旧版本调用so获取费用[{}]元", fFeeOld);
                // The values are compared as decimals; whenever they differ, the old result
                // replaces the new one, e.g. new -1 and old 5.00 gives 5.00. If both are the same
                // negative value, the check below throws.
                if (NumberUtils.parseDecimal(fFeeNew).compareTo(NumberUtils.parseDecimal(fFeeOld)) != 0) {
                    log.warn("[监控埋点] 计费SO新旧版本获取费用不一致, new[{}], old[{}]", fFeeNew, fFeeOld);
                    fFeeNew = fFeeOld;
                }
            }

            //参数返回金额小于0，说明计费参数有误
            if (fFeeNew < 0) {
                log.warn("[SO计算费用] 调用so获取费用失败, sChargeConfigCfg[{}], sChargeRule[{}]", sChargeConfigCfg, sChargeRule);
                throw new ResponseBodyException("3001", "so计费失败");
            }
        } finally {
            // 统计时长
            long elapsedTime = System.currentTimeMillis() - before;
            if (elapsedTime > 2000L) {
                log.warn("[SO计算费用] 计费用时[{}]毫秒", elapsedTime);
            }
        }

        // 金额四舍五入保存两位小数
        BigDecimal bg = new BigDecimal(fFeeNew);
        fFeeNew = bg.setScale(2, RoundingMode.HALF_UP).floatValue();
        log.info("[SO计算费用] 四舍五入取两位小数后为[{}]元", fFeeNew);

        // 不找零: 小数部分不足0.5元舍去, 否则按0.5元计
        Integer isnotgetsmallchange = feeParamHolder.getParkConfig().getIsnotgetsmallchange();
        if (isnotgetsmallchange != null && isnotgetsmallchange == 1) {
            float ys  = fFeeNew % 1;
            if (ys >= 0.5) {
                fFeeNew = ((int)fFeeNew) + 0.5f;
            } else {
                fFeeNew = (int)fFeeNew;
            }
        }

        return fFeeNew;
    }

    /**
     * @param paidAmount     已支付金额
     * @param unPayPrice     剩余未支付金额
     * @param discountPrice  优惠金额
     * @param discountAmount 已支付优惠总金额
     * @param totalAmount    总金额
     * @return 1未支付 2欠费离场 3已结算 4部分支付
     */
    protected Integer getFeeStatus(Float paidAmount, Float unPayPrice, Float discountPrice, Float discountAmount, Float totalAmount) {
        // The checks run in a fixed order and the first match wins, so their order decides the
        // status. Null arguments fail when unboxed.
        log.info("[判断费用状态] paidAmount[{}], unPayPrice[{}], discountPrice[{}], discountAmount[{}], totalAmount[{}]",
                paidAmount, unPayPrice, discountPrice, discountAmount, totalAmount);
        //总金额为零
        if (totalAmount == 0) {
            return 1;
        }
        //全部是优惠方式结算的也视为已经支付完成
        if (discountAmount.equals(totalAmount)) {
            return 3;
        }

        //有待付或优惠覆盖全额, 且未支付、无已用优惠
        if ((unPayPrice > 0 || discountPrice >= totalAmount) && paidAmount == 0 && discountAmount == 0) {
            return 2;
        }
        // Fully paid with real money gives 3; e.g. total 10, unpaid 0, paid 10.
        if (unPayPrice == 0 && paidAmount > 0) {
            return 3;
        }
        // Partly paid or partly discounted with a balance left gives 4; e.g. total 10, unpaid 4,
        // paid 6.
        if (unPayPrice > 0 && (paidAmount > 0 || discountAmount > 0)) {
            return 4;
        }
        if (unPayPrice > 0) {
            return 2;
        }
        // Reached when nothing is owed and nothing was paid, e.g. total 10, unpaid 0, paid 0,
        // discount used 3, which gives 1.
        return 1;
    }

    /**
     * Builds a response for a stay that costs nothing: status 1 and every amount "0", with order
     * fields filled by setBasePara.
     */
    protected QueryOrderFeeResponse getFreeRet(OrderInfo orderInfo, Long queryTime, Long parkTime, int freeTimeAfterPay, String parkName) {
        QueryOrderFeeResponse queryOrderFeeResponse = new QueryOrderFeeResponse();
        setBasePara(orderInfo, queryOrderFeeResponse, parkTime, freeTimeAfterPay, parkName, queryTime);
        queryOrderFeeResponse.setStatus(1);
        queryOrderFeeResponse.setPaidAmount(FORMAT.format(0));
        queryOrderFeeResponse.setDiscountAmount(FORMAT.format(0));
        queryOrderFeeResponse.setUnpayPrice(FORMAT.format(0));
        //优惠金额为0
        queryOrderFeeResponse.setDiscountPrice(FORMAT.format(0));
        queryOrderFeeResponse.setTotalAmount(FORMAT.format(0));

        return queryOrderFeeResponse;
    }

    /**
     * Like getFreeRet, but when the order has paid payments it reports them as settled (status 3)
     * with their totals and last pay time, and with no balance left.
     */
    protected QueryOrderFeeResponse getFreeRetWithPaidPrice(OrderInfo orderInfo, Long queryTime, Long parkTime, int freeTimeAfterPay, String parkName) {
        QueryOrderFeeResponse queryOrderFeeResponse = new QueryOrderFeeResponse();
        setBasePara(orderInfo, queryOrderFeeResponse, parkTime, freeTimeAfterPay, parkName, queryTime);

        OrderSumFeeDto feeDto = getPaidFee(orderInfo.getOrderNum(), orderInfo.getParkId());
        // A null aggregate is taken as no payment, so the response matches getFreeRet.
        if(feeDto == null) {
            queryOrderFeeResponse.setStatus(1);
            queryOrderFeeResponse.setPaidAmount(FORMAT.format(0));
            queryOrderFeeResponse.setDiscountAmount(FORMAT.format(0));
            queryOrderFeeResponse.setUnpayPrice(FORMAT.format(0));
            //优惠金额为0
            queryOrderFeeResponse.setDiscountPrice(FORMAT.format(0));
            queryOrderFeeResponse.setTotalAmount(FORMAT.format(0));
        } else {
            queryOrderFeeResponse.setStatus(3);
            queryOrderFeeResponse.setPaidAmount(FORMAT.format(feeDto.getPaidPrice()));
            queryOrderFeeResponse.setDiscountAmount(FORMAT.format(feeDto.getDiscountPrice()));
            queryOrderFeeResponse.setUnpayPrice(FORMAT.format(0));
            //优惠金额为0
            queryOrderFeeResponse.setDiscountPrice(FORMAT.format(0));
            queryOrderFeeResponse.setTotalAmount(FORMAT.format(feeDto.getTotalPrice()));
            queryOrderFeeResponse.setPayTime(feeDto.getLastPayTime());
        }

        return queryOrderFeeResponse;
    }

    /**
     * Copies order identity, entry time and car type; freeTimeAfterPay is widened to long for the
     * free-time field.
     */
    protected void setBasePara(OrderInfo orderInfo, QueryOrderFeeResponse queryOrderFeeResponse, Long parkTime, int freeTimeAfterPay, String parkName, Long queryTime) {
        queryOrderFeeResponse.setOrderNum(orderInfo.getOrderNum());
        queryOrderFeeResponse.setPlateNum(orderInfo.getPlateNum());
        queryOrderFeeResponse.setEnterTime(orderInfo.getEnterTime());
        // Without an explicit query time, the current timestamp from DateTools is used.
        queryOrderFeeResponse.setQueryTime(queryTime == null ? DateTools.unixTimestamp() : queryTime);
        queryOrderFeeResponse.setParkTime(parkTime);
        queryOrderFeeResponse.setParkName(parkName);
        queryOrderFeeResponse.setFreeTime((long) freeTimeAfterPay);
        queryOrderFeeResponse.setCarType(orderInfo.getCarType());
    }

    /**
     * Builds a filter entity for the park and order with pay status 2 and asks the DAO for the
     * summed fees; callers treat a null result as no payments.
     */
    protected OrderSumFeeDto getPaidFee(String orderNum, Long parkId) {
        OrderPay orderPay = new OrderPay();
        orderPay.setParkId(parkId);
        orderPay.setOrderNum(orderNum);
        orderPay.setPayStatus(2);
        return orderPayDao.sumFee(orderPay);
    }

    /**
     * 判断跨天24小时内是否进行过收费, 如果有收费则计算补差额
     * @param feeParamHolder   费用计算参数
     * @param orderInfo        订单信息
     * @param billId           账单id(模板id)
     * @param endDate          支付时间
     * @param beginTime        查询起始时间
     * @param dayNightMaxfee   日夜最高收费
     * @return 补差额, 无需补差时返回null
     */
    protected BigDecimal getMaxFeePara(BaseFeeParamHolder feeParamHolder,
                                       OrderInfo orderInfo,
                                       Integer billId,
                                       Date endDate,
                                       Date beginTime,
                                       Float dayNightMaxfee) {

        // Dates are turned into epoch seconds for the DAO, which returns paid sums for the plate
        // in this park within the window.
        List<SumPayByOrderNumDto> sumPayByOrderNumDtos = orderPayDao.sumPaidPriceByPlateNum(orderInfo.getParkId(),
                orderInfo.getPlateNum(), beginTime.getTime() / 1000, endDate.getTime() / 1000);
        if (CollectionUtils.isEmpty(sumPayByOrderNumDtos))
            return null;

        // Keeps only records whose entry is strictly after beginTime; which branch runs below
        // depends on whether any remain.
        List<SumPayByOrderNumDto> geBeginTimeDtos = sumPayByOrderNumDtos.stream().filter(sumPayByOrderNumDto -> {
            return sumPayByOrderNumDto.getEnterTime() > (beginTime.getTime() / 1000);
        }).collect(Collectors.toList());
        //有交易的订单均在起始时间之前入场
        if (CollectionUtils.isEmpty(geBeginTimeDtos) && sumPayByOrderNumDtos.size() > 0) {
            // Every record entered at or before beginTime, so the first record's own billing cycle
            // decides the cap.
            SumPayByOrderNumDto lqBeginTimeDto = sumPayByOrderNumDtos.get(0);
            log.info("[新版本24小时按入场最大收费] 上个订单入场在当前订单入场前24小时之前[{}]", lqBeginTimeDto);
            Long firstEnterTime = lqBeginTimeDto.getEnterTime();
            Long firstExitTime = lqBeginTimeDto.getExitTime();
            long firstOrderParkTime = 0;
            // The stay length counts only when an exit exists and the entry is non-zero; otherwise
            // it stays 0, which means one cycle.
            if (firstExitTime != null && firstEnterTime != 0) {
                firstOrderParkTime = firstExitTime - firstEnterTime;
            }

            // Whole days of the earlier stay plus one: a 30-hour stay (108000 s) gives
            // 108000/86400+1 = 2 cycles.
            long firstDiffDays = firstOrderParkTime <= 0 ? 1 : firstOrderParkTime / 86400 + 1;
            //首个订单计费周期结束后才入场的, 不进行24小时最大收费判断
            if (firstEnterTime + firstDiffDays * 24 * 3600 <= orderInfo.getEnterTime())
                return null;

            // Subtracts the cap for each full earlier cycle to get what was charged in the last
            // cycle, e.g. total 50, cap 20, 2 cycles gives 30; a result of 0 means nothing to
            // offset.
            float paidPriceSum = lqBeginTimeDto.getTotalPrice().floatValue() - dayNightMaxfee * (firstDiffDays - 1);
            if (paidPriceSum == 0f) {
                return null;
            }

            // Paid money lower than the charge is used instead, so the offset never exceeds what
            // was actually paid.
            if (lqBeginTimeDto.getPaidPrice().floatValue() < paidPriceSum) {
                log.info("[新版本24小时按入场最大收费] 实收小于应收, 实收[{}]", paidPriceSum);
                paidPriceSum = lqBeginTimeDto.getPaidPrice().floatValue();
            }
            // If the cycle is still running at endDate, the balance is just cap minus paid, e.g.
            // 20 - 8 = 12; this can be negative.
            long next24HoursOfFirstEnterTime = firstEnterTime + 86400 * firstDiffDays;
            if (next24HoursOfFirstEnterTime >= endDate.getTime() / 1000) {
                return new BigDecimal(dayNightMaxfee.floatValue()).subtract(new BigDecimal(paidPriceSum));
            }

            // 计算首个订单计费周期结束后的应收金额
            float suffixFee = chargeFee(feeParamHolder, orderInfo.getParkId(), billId, (int) next24HoursOfFirstEnterTime,
                    (int) (endDate.getTime() / 1000), 0, false,
                    orderInfo.getCarType(), false, 0,
                    null, null, null, false);
            return new BigDecimal(dayNightMaxfee.floatValue()).subtract(new BigDecimal(paidPriceSum)).add(new BigDecimal(suffixFee));
        }

        if (CollectionUtils.isNotEmpty(geBeginTimeDtos)) {
            // At least one record entered after beginTime; the window runs 24 hours from the first
            // record returned by the DAO.
            SumPayByOrderNumDto sumPayByOrderNumDto = geBeginTimeDtos.get(0);
            log.info("[新版本24小时按入场最大收费] 上个订单入场在当前订单入场前24小时之后[{}]", sumPayByOrderNumDto);
            Long firstEnterTime = sumPayByOrderNumDto.getEnterTime();

            // The paid amounts of every record in the window are summed, not just the first one.
            double paidPriceSum = geBeginTimeDtos.stream().collect(Collectors
                    .summarizingDouble(orderNumPay -> orderNumPay.getPaidPrice().doubleValue())).getSum();
            // If the 24 hours reach endDate, the balance is cap minus that sum; otherwise the rest
            // after the 24 hours is priced by chargeFee and added.
            if (firstEnterTime + 86400 >= endDate.getTime() / 1000) {
                return new BigDecimal(dayNightMaxfee.floatValue()).subtract(new BigDecimal(paidPriceSum));
            }

            float suffixFee = chargeFee(feeParamHolder, orderInfo.getParkId(), billId, (int) (firstEnterTime + 86400),
                    (int) (endDate.getTime() / 1000), 0, false,
                    orderInfo.getCarType(), false, 0,
                    null, null, null, false);
            return new BigDecimal(dayNightMaxfee.floatValue()).subtract(new BigDecimal(paidPriceSum)).add(new BigDecimal(suffixFee));
        }

        return null;
    }

    /**
     * 进行节假日补差额判定
     */
    protected List<BaseFeeParamHolder.ExtraComputeFeePara> resolveHolsFeeParams(OrderInfo orderInfo, long beginTimeSec, long endTimeSec) {
        log.debug("节假日规则判定|{}|{}|{}|{}|{}", orderInfo.getParkId(), orderInfo.getOrderNum(), orderInfo.getPlateNum(),
                beginTimeSec, endTimeSec);
        List<BaseFeeParamHolder.ExtraComputeFeePara> partFeeParams = new ArrayList<>();

        // A region id of 0 means no region on the order, so the park's first top-level region
        // (father relation id 0) is used.
        ParkRegion parkRegion = NumberUtils.toPrimitive(orderInfo.getRegionId()) == 0 ? parkRegionService.lambdaQuery()
                .eq(ParkRegion::getParkId, orderInfo.getParkId())
                .eq(ParkRegion::getFatherRelationId, 0)
                .last("limit 1")
                .one() : parkRegionService.getById(orderInfo.getRegionId());
        // Loads only the region's holiday and green-plate holiday charge rules; with neither
        // present, no segments are produced.
        List<RegionChargeconfig> chargeConfigs = regionChargeconfigService.lambdaQuery()
                .eq(RegionChargeconfig::getParkId, orderInfo.getParkId())
                .eq(RegionChargeconfig::getRegionId, parkRegion.getId())
                .in(RegionChargeconfig::getLicensePlateType, RegionChargePlateTypeConsts.HOLIDAY, RegionChargePlateTypeConsts.HOLS_GREEN_PLATE)
                .list();
        if (CollectionUtils.isEmpty(chargeConfigs)) {
            return partFeeParams;
        }

        RegionChargeconfig holsChargeConfig = null;
        RegionChargeconfig evHolsChargeConfig = null;
        // If several rules share a type, the last one in the list wins.
        for (RegionChargeconfig chargeconfig : chargeConfigs) {
            if (RegionChargePlateTypeConsts.HOLIDAY.equals(chargeconfig.getLicensePlateType())) {
                holsChargeConfig = chargeconfig;
            } else if (RegionChargePlateTypeConsts.HOLS_GREEN_PLATE.equals(chargeconfig.getLicensePlateType())) {
                evHolsChargeConfig = chargeconfig;
            }
        }
        // This assert runs only with JVM assertions enabled; otherwise a list with only a
        // green-plate rule leaves holsChargeConfig null.
        assert holsChargeConfig != null;

        // 判断车牌是否绿牌
        OrderCarInfo carInfo = orderCarInfoService.getByOrderNum(orderInfo.getOrderNum());
        // 优先走绿牌节假日
        boolean useEv = PlateColorEnum.GREEN.getDesc().equals(carInfo.getPlateColor()) && evHolsChargeConfig != null;
        // The green-plate rule is used only for a green plate and only when that rule exists;
        // otherwise the plain holiday rule applies.
        String holsBillCode = useEv ? evHolsChargeConfig.getBilltypecode() : holsChargeConfig.getBilltypecode();
        if (StringUtils.isBlank(holsBillCode)) {
            return partFeeParams;
        }
        // The rule's bill code points to the park charge template whose id goes on holiday
        // segments; a missing template means no segments.
        ParkChargeconfig chargeConfig = parkChargeConfigService.lambdaQuery()
                .eq(ParkChargeconfig::getParkId, orderInfo.getParkId())
                .eq(ParkChargeconfig::getBilltypecode, holsBillCode)
                .one();
        if (chargeConfig == null) {
            return partFeeParams;
        }
        // The chosen rule's weekend flag decides whether weekend dates count as non-working along
        // with holidays.
        Integer[] dateTypes = (useEv ? evHolsChargeConfig.getIsNewenergyIncludeWeekends() == 1 : holsChargeConfig.getIsIncludeWeekends() == 1)
                ? new Integer[]{NotWorkDay.DATE_TYPE_HOLIDAY, NotWorkDay.DATE_TYPE_WEEKEND}
                : new Integer[]{NotWorkDay.DATE_TYPE_HOLIDAY};

        LocalDateTime beginTime = DateUtils.toLocalDateTimeOfSecond(beginTimeSec);
        LocalDateTime endTime = DateUtils.toLocalDateTimeOfSecond(endTimeSec);
        LocalDate beginDate = beginTime.toLocalDate();
        LocalDate endDate = endTime.toLocalDate();
        // Collects the non-working dates of the chosen types between the first and last calendar
        // day, both included.
        Set<LocalDate> notWorkDaySet = notWorkDayService.lambdaQuery()
                .between(NotWorkDay::getYmd, beginDate, endDate)
                .in(NotWorkDay::getDateType, dateTypes)
                .orderByAsc(NotWorkDay::getYmd)
                .list()
                .stream()
                .map(NotWorkDay::getYmd)
                .collect(Collectors.toSet());
        long beginEpochDay = beginDate.toEpochDay();
        long endEpochDay = endDate.toEpochDay();

        // 按天切分时段, 节假日与非节假日交替处生成一段计费参数
        LocalDateTime lastBegin = beginTime;
        // The open segment starts at beginTime and ends at the next midnight, or at endTime when
        // the span is one day.
        LocalDateTime lastEnd = (beginEpochDay == endEpochDay ? endTime : beginDate.plusDays(1).atStartOfDay());
        boolean lastFlag = notWorkDaySet.contains(beginDate);
        for (long i = beginEpochDay; i <= endEpochDay; i++) {
            LocalDate date = LocalDate.ofEpochDay(i);
            boolean flag = notWorkDaySet.contains(date);
            // A change between working and non-working closes the open segment: holiday segments
            // carry the template id, ordinary ones a null bill id. E.g. Fri 10:00 to Sun 15:00
            // with only Saturday a holiday gives [Fri 10:00, Sat 00:00, null], [Sat, Sun 00:00,
            // id], [Sun 00:00, 15:00, null].
            if (flag != lastFlag) {
                partFeeParams.add(new BaseFeeParamHolder.ExtraComputeFeePara()
                        .setStartTime(DateUtils.toEpochSecond(lastBegin))
                        .setEndTime(DateUtils.toEpochSecond(lastEnd))
                        .setBillId(lastFlag ? chargeConfig.getId() : null)
                );
                lastBegin = date.atStartOfDay();
            }
            if (i != endEpochDay) {
                lastEnd = date.plusDays(1).atStartOfDay();
                lastFlag = flag;
            } else if (!lastBegin.equals(endTime)) {
                partFeeParams.add(new BaseFeeParamHolder.ExtraComputeFeePara()
                        .setStartTime(DateUtils.toEpochSecond(lastBegin))
                        .setEndTime(endTimeSec)
                        .setBillId(flag ? chargeConfig.getId() : null)
                );
            }
        }

        return partFeeParams;
    }

}
