/*
 * Works out how much of a parking order's unpaid fee its coupons cover, splitting coupons into
 * third-party ones (from 2) and platform ones (from 1) and pricing each group by coupon type.
 * getDiscount drives the flow: a full-free or by-day coupon in a group ends the calculation at
 * once; otherwise the amount, time and rate helpers each price a candidate and the best one per
 * group is kept. Time coupons are priced through the inherited chargeFee, with a separate
 * outer/inner area path when multi is set. The third-party result is computed first and feeds the
 * platform rate base and the final capping, and every helper returns a DiscountInfo whose coupon
 * details come from setCouponsDiscountInfo.
 */
package com.ellerix.park.service.queryfee;

import cn.hutool.core.collection.CollectionUtil;

import com.google.common.collect.Lists;
import com.ellerix.basics.domain.entity.park.ParkChargeconfig;
import com.ellerix.park.service.queryfee.BaseFeeParamHolder;
import com.ellerix.cloudcenter.domain.charge.dto.OrderSumFeeDto;
import com.ellerix.cloudcenter.domain.discount.ParkDiscountUsercharge;
import com.ellerix.cloudcenter.domain.response.QueryOrderFeeResponse;
import com.ellerix.common.constants.DiscountTypeEnum;
import com.ellerix.common.utils.JsonUtils;
import com.ellerix.fee.dao.merchant.DiscountDayDao;
import com.ellerix.fee.domain.entity.merchant.DiscountDay;
import com.ellerix.order.domain.entity.OrderDiscount;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.order.domain.entity.OrderPayDiscount;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring component in the fee-query chain that keeps no per-order state: every value flows through
 * method parameters and the DiscountInfo objects it returns, apart from the DAO used for by-day
 * coupons.
 */
@Component
public class DiscountOverHandle extends QueryFeeChainAbstract {

    private static final Logger log = LoggerFactory.getLogger(DiscountOverHandle.class);

    /**
     * Supplies the by-day discount record for a plate and park; only getDiscountDay reads it.
     */
    @Autowired
    private DiscountDayDao discountDayDao;

    /**
     * Returns the combined discount for one order. parkingTime is in seconds (compared with hours
     * times 3600 and divided by 60 later), unPayPrice is what is still owed and totalPrice the
     * whole fee. Setting multi sends time coupons down the outer/inner area path and then requires
     * feeParamHolder to be a MultipleAreaFeeParamHolder.
     */
    public DiscountInfo getDiscount(BaseFeeParamHolder feeParamHolder, ParkChargeconfig parkChargeconfig,
                                    OrderInfo orderInfo, OrderSumFeeDto orderSumFeeDto,
                                    ParkDiscountUsercharge parkDiscountUsercharge, List<OrderDiscount> discountList,
                                    Long parkingTime, BigDecimal unPayPrice, BigDecimal totalPrice, Boolean multi) {
        // 三方优惠
        List<OrderDiscount> thirdOrderDiscount = discountList.stream().filter(orderDiscount -> {
            // A positive useThirdCouponHours limits third-party coupons to stays no longer than
            // that many hours; e.g. 2 allows up to 7200 seconds, and a 7201-second stay drops
            // every third-party coupon. Null, zero or a negative value means no limit.
            Integer useThirdCouponHours = feeParamHolder.getParkConfig().getUseThirdCouponHours();
            boolean notUse = false;
            if (useThirdCouponHours != null && useThirdCouponHours > 0) {
                notUse = parkingTime > useThirdCouponHours * 60 * 60;
            }
            // Only from 2 counts as third-party and from 1 as platform below; a coupon with any
            // other from value lands in neither list and is ignored.
            return orderDiscount.getFrom() == 2 && !notUse;
        }).collect(Collectors.toList());
        // 平台优惠
        List<OrderDiscount> cloudOrderDiscount = discountList.stream().filter(orderDiscount -> orderDiscount.getFrom() == 1).collect(Collectors.toList());

        // 是否三方优惠能否使用平台优惠
        Boolean isThird = parkDiscountUsercharge.getThirdpartyStackeUsage() == 1;

        // 金额优惠叠加 时间优惠叠加
        boolean isPriceOver = false;
        boolean isTimeOver = false;
        // Same-type stacking of platform coupons needs supportStackeUsage equal to 1 and the
        // coupon type listed in the comma-separated sametypeTogetherUser; a blank list leaves both
        // flags false, so only the single best amount or time coupon is priced.
        if (StringUtils.isNotBlank(parkDiscountUsercharge.getSametypeTogetherUser())) {
            String[] discountTypes = parkDiscountUsercharge.getSametypeTogetherUser().split(",");
            List<Integer> discountTypeList = Lists.newArrayList();
            for (String discountType : discountTypes) {
                // Each entry must be a bare integer; Integer.valueOf throws NumberFormatException
                // on anything else, such as a space after a comma.
                discountTypeList.add(Integer.valueOf(discountType));
            }
            isPriceOver = parkDiscountUsercharge.getSupportStackeUsage() == 1
                    && discountTypeList.contains(DiscountTypeEnum.减免金额.getType());
            isTimeOver = parkDiscountUsercharge.getSupportStackeUsage() == 1
                    && discountTypeList.contains(DiscountTypeEnum.减免时间.getType());
        }

        // 三方优惠券
        DiscountInfo thirdDiscountInfo = new DiscountInfo(Lists.newArrayList(), BigDecimal.ZERO, BigDecimal.ZERO);
        // Third-party coupons go first because their result decides whether platform coupons are
        // looked at and reduces the base of the platform rate coupon. Their amount and time
        // coupons always stack, whatever the stacking flags say.
        if (CollectionUtils.isNotEmpty(thirdOrderDiscount)) {
            // Types with no coupons are absent from the map, so the lists below may be null; each
            // helper checks with CollectionUtils.isEmpty, which treats null as empty.
            Map<Integer, List<OrderDiscount>> discountsMap = thirdOrderDiscount.stream().collect(Collectors.groupingBy(OrderDiscount::getType));
            List<OrderDiscount> orderDiscounts4Time = discountsMap.get(DiscountTypeEnum.减免时间.getType());
            List<OrderDiscount> orderDiscounts4Price = discountsMap.get(DiscountTypeEnum.减免金额.getType());
            List<OrderDiscount> orderDiscounts4Rate = discountsMap.get(DiscountTypeEnum.折扣.getType());
            List<OrderDiscount> orderDiscounts4Free = discountsMap.get(DiscountTypeEnum.全免.getType());
            List<OrderDiscount> orderDiscounts4Day = discountsMap.get(DiscountTypeEnum.按天优免.getType());

            // 有全免优惠券，直接使用全免优惠
            if (CollectionUtils.isNotEmpty(orderDiscounts4Free)) {
                // A full-free coupon returns straight away with the whole unpaid amount, skipping
                // every other coupon, platform ones included.
                return getDiscountFree(orderDiscounts4Free, unPayPrice);
            }

            // 有按天优惠
            if (CollectionUtils.isNotEmpty(orderDiscounts4Day)) {
                // A by-day coupon likewise ends the calculation here, ignoring all amount, time
                // and rate coupons.
                return getDiscountDay(feeParamHolder, parkChargeconfig, orderInfo, orderDiscounts4Day, unPayPrice);
            }

            log.info("[叠加优惠-三方开始计算] orderNum {} thirdOrderDiscount{} isPriceOver {} isTimeOver {} isThird {}",
                    orderInfo.getOrderNum(), thirdOrderDiscount, isPriceOver, isTimeOver, isThird);

            // 金额优惠券
            DiscountInfo discountInfoPrice = getDiscountPrice(orderDiscounts4Price, unPayPrice, true, true);
            // 时间优惠券
            DiscountInfo discountInfoTime = getDiscountTime(feeParamHolder, parkChargeconfig, orderInfo, orderSumFeeDto, orderDiscounts4Time, totalPrice, unPayPrice, parkingTime, true, multi, true);
            // 折扣
            DiscountInfo discountInfoRate = getDiscountRate(orderDiscounts4Rate, unPayPrice);

            List<DiscountInfo> discountInfos = Lists.newArrayList(discountInfoPrice, discountInfoTime, discountInfoRate);
            // Orders candidates by uncapped value, highest first, so that when two candidates give
            // the same discountPrice the one with the larger maxDiscountPrice comes earlier.
            discountInfos = discountInfos.stream().sorted(Comparator.comparing(DiscountInfo::getMaxDiscountPrice).reversed()).collect(Collectors.toList());
            // The JDK's max keeps the earlier of equal elements, so the sort above settles ties;
            // get() cannot fail because the list always holds three candidates, empty types giving
            // zero ones.
            thirdDiscountInfo = discountInfos.stream().max(Comparator.comparing(DiscountInfo::getDiscountPrice)).get();

            log.info("[叠加优惠-三方最终] orderNum {} discountList {} discountInfo {} ", orderInfo.getOrderNum(),
                    JsonUtils.toString(discountList), thirdDiscountInfo);

            // 三方优惠不能叠加
            if (!isThird) {
                // When third-party coupons exist and thirdpartyStackeUsage is not 1, platform
                // coupons are never added on top of them.
                return thirdDiscountInfo;
            }

            // 三方优惠券可以抵扣完费用
            if (thirdDiscountInfo.getDiscountPrice().compareTo(unPayPrice) >= 0) {
                // Nothing is left for platform coupons once the third-party discount reaches the
                // unpaid amount.
                return thirdDiscountInfo;
            }
        }

        // 平台优惠券
        DiscountInfo cloudDiscountInfo = new DiscountInfo(Lists.newArrayList(), BigDecimal.ZERO, BigDecimal.ZERO);
        // Reached when no third-party coupon was usable, or when stacking is allowed and the
        // third-party discount leaves something unpaid.
        if (CollectionUtils.isNotEmpty(cloudOrderDiscount)) {
            Map<Integer, List<OrderDiscount>> discountsMap = cloudOrderDiscount.stream().collect(Collectors.groupingBy(OrderDiscount::getType));
            List<OrderDiscount> orderDiscounts4Time = discountsMap.get(DiscountTypeEnum.减免时间.getType());
            List<OrderDiscount> orderDiscounts4Price = discountsMap.get(DiscountTypeEnum.减免金额.getType());
            List<OrderDiscount> orderDiscounts4Rate = discountsMap.get(DiscountTypeEnum.折扣.getType());
            List<OrderDiscount> orderDiscounts4Free = discountsMap.get(DiscountTypeEnum.全免.getType());
            List<OrderDiscount> orderDiscounts4Day = discountsMap.get(DiscountTypeEnum.按天优免.getType());

            // 有全免优惠券，直接使用全免优惠
            if (CollectionUtils.isNotEmpty(orderDiscounts4Free)) {
                // Returning here drops the third-party discount computed above; this result alone
                // covers the whole unpaid amount.
                return getDiscountFree(orderDiscounts4Free, unPayPrice);
            }

            // 有按天优惠
            if (CollectionUtils.isNotEmpty(orderDiscounts4Day)) {
                // Also returns alone, without the third-party discount.
                return getDiscountDay(feeParamHolder, parkChargeconfig, orderInfo, orderDiscounts4Day, unPayPrice);
            }

            // Platform amount and time coupons stack only as isPriceOver and isTimeOver allow and
            // are priced against the full unPayPrice, while the rate coupon applies to what the
            // third-party discount leaves; e.g. 30.00 unpaid with 10.00 third-party gives a rate
            // base of 20.00.
            log.info("[叠加优惠-平台开始计算] orderNum {} cloudOrderDiscount {} isPriceOver {} isTimeOver {}",
                    orderInfo.getOrderNum(), cloudOrderDiscount, isPriceOver, isTimeOver);

            // 金额优惠券
            DiscountInfo discountInfoPrice = getDiscountPrice(orderDiscounts4Price, unPayPrice, isPriceOver, false);
            // 时间优惠券
            DiscountInfo discountInfoTime = getDiscountTime(feeParamHolder, parkChargeconfig, orderInfo, orderSumFeeDto, orderDiscounts4Time, totalPrice, unPayPrice, parkingTime, isTimeOver, multi, false);
            // 折扣
            DiscountInfo discountInfoRate = getDiscountRate(orderDiscounts4Rate, unPayPrice.subtract(thirdDiscountInfo.getDiscountPrice()));

            List<DiscountInfo> discountInfos = Lists.newArrayList(discountInfoPrice, discountInfoTime, discountInfoRate);
            discountInfos = discountInfos.stream().sorted(Comparator.comparing(DiscountInfo::getMaxDiscountPrice).reversed()).collect(Collectors.toList());
            // Same choice as for third-party coupons: highest discountPrice, ties going to the
            // larger maxDiscountPrice.
            cloudDiscountInfo = discountInfos.stream().max(Comparator.comparing(DiscountInfo::getDiscountPrice)).get();

            log.info("[叠加优惠-平台最终] orderNum {} discountList {} discountInfo {} ", orderInfo.getOrderNum(),
                    JsonUtils.toString(discountList), cloudDiscountInfo);
        }

        // 三方和平台叠加抵扣完费用
        if (cloudDiscountInfo.getDiscountPrice().add(thirdDiscountInfo.getDiscountPrice()).compareTo(unPayPrice) >= 0) {
            // When both groups together cover the bill, the platform share is trimmed to what the
            // third-party share leaves, so the two add up to unPayPrice exactly; e.g. 20.00
            // unpaid, 8.00 third-party and 15.00 platform give a platform share of 12.00. The
            // merchant coupon info must be non-null here, as it gets the same figure.
            BigDecimal subtract = unPayPrice.subtract(thirdDiscountInfo.getDiscountPrice()).setScale(2, RoundingMode.HALF_UP);
            cloudDiscountInfo.setDiscountPrice(subtract);
            cloudDiscountInfo.setMaxDiscountPrice(subtract);
            cloudDiscountInfo.setMerchantDiscountPrice(subtract);

            OrderPayDiscount.MerchantCouponsInfo merchantCouponsInfo = cloudDiscountInfo.getMerchantCouponsInfo();
            merchantCouponsInfo.setDiscountPrice(subtract);
        }

        // 最优的优惠券
        DiscountInfo discountInfo = new DiscountInfo(CollectionUtil.addAllIfNotContains(thirdDiscountInfo.getDiscountNos(), cloudDiscountInfo.getDiscountNos()), thirdDiscountInfo.getDiscountPrice().add(cloudDiscountInfo.getDiscountPrice()), thirdDiscountInfo.getMaxDiscountPrice().add(cloudDiscountInfo.getMaxDiscountPrice()));
        // Coupon numbers are merged by Hutool's addAllIfNotContains, which adds platform numbers
        // not already present into the third-party result's own list and returns it; prices and
        // maxima are plain sums. Coupon info and per-source prices are copied from the group they
        // belong to, so a group with no coupons leaves its fields null.
        discountInfo.setThirdCouponsInfo(thirdDiscountInfo.getThirdCouponsInfo());
        discountInfo.setThirdDiscountPrice(thirdDiscountInfo.getThirdDiscountPrice());
        discountInfo.setMerchantCouponsInfo(cloudDiscountInfo.getMerchantCouponsInfo());
        discountInfo.setMerchantDiscountPrice(cloudDiscountInfo.getMerchantDiscountPrice());

        return discountInfo;
    }

    /**
     * 获取金额最优优惠券
     */
    private DiscountInfo getDiscountPrice(List<OrderDiscount> discountList, BigDecimal unpaidPrice, Boolean isOver, Boolean isThird) {
        // No coupons of this type gives a zero candidate with no coupon numbers.
        if (CollectionUtils.isEmpty(discountList)) {
            return new DiscountInfo(Lists.newArrayList(), BigDecimal.ZERO, BigDecimal.ZERO);
        }
        // Orders coupons by face amount, largest first, parsing each amount as a double, so a
        // non-numeric amount throws NumberFormatException; largest first lets the greedy pick in
        // getPriceOverDiscount reach the unpaid amount with the fewest coupons.
        discountList = discountList.stream()
                .sorted(Collections.reverseOrder(Comparator.comparingDouble(value -> Double.parseDouble(value.getAmount()))))
                .collect(Collectors.toList());
        if (isOver) {// 叠加
            return getPriceOverDiscount(discountList, unpaidPrice, isThird);
        } else {// 不叠加取金额最大的优惠券
            // Without stacking only the largest coupon is priced, through the same method with a
            // one-element list.
            return getPriceOverDiscount(Lists.newArrayList(discountList.get(0)), unpaidPrice, isThird);
        }
    }

    /**
     * 获取优惠时间最优优惠券
     */
    private DiscountInfo getDiscountTime(BaseFeeParamHolder feeParamHolder, ParkChargeconfig parkChargeconfig, OrderInfo orderInfo, OrderSumFeeDto orderSumFeeDto, List<OrderDiscount> discountList, BigDecimal totalPrice, BigDecimal unpaidPrice, Long parkingTime, Boolean isOver, Boolean multi, Boolean isThird) {
        // Time amounts are whole minutes parsed with Integer.parseInt and are sorted longest first
        // below, so the selection loops in the time helpers reach the stay length with as few
        // coupons as possible.
        if (CollectionUtils.isEmpty(discountList)) {
            return new DiscountInfo(Lists.newArrayList(), BigDecimal.ZERO, BigDecimal.ZERO);
        }
        // 按照优惠时长降序排列
        discountList = discountList.stream()
                .sorted(Collections.reverseOrder(Comparator.comparingInt(value -> Integer.parseInt(value.getAmount()))))
                .collect(Collectors.toList());
        // Stacking passes every coupon so their minutes add up; otherwise only the longest one is
        // passed. With multi set the holder is cast to MultipleAreaFeeParamHolder, so any other
        // holder type throws ClassCastException.
        if (isOver) {// 叠加
            // 多区域
            if (multi) {
                return getTimeOverDiscountMultiple((MultipleAreaFeeParamHolder) feeParamHolder, orderInfo, discountList, unpaidPrice, isThird);
            }
            return getTimeOverDiscount(feeParamHolder, parkChargeconfig, orderInfo, orderSumFeeDto, discountList, totalPrice, unpaidPrice, parkingTime, isThird);
        } else {// 不叠加取时间最大的优惠券
            // 多区域
            if (multi) {
                return getTimeOverDiscountMultiple((MultipleAreaFeeParamHolder) feeParamHolder, orderInfo, Lists.newArrayList(discountList.get(0)), unpaidPrice, isThird);
            }
            return getTimeOverDiscount(feeParamHolder, parkChargeconfig, orderInfo, orderSumFeeDto, Lists.newArrayList(discountList.get(0)), totalPrice, unpaidPrice, parkingTime, isThird);
        }
    }

    /**
     * 获取折扣最优优惠券
     */
    private DiscountInfo getDiscountRate(List<OrderDiscount> discountList, BigDecimal unpayPrice) {
        // No rate coupon gives a zero candidate.
        if (CollectionUtils.isEmpty(discountList)) {
            return new DiscountInfo(Lists.newArrayList(), BigDecimal.ZERO, BigDecimal.ZERO);
        }
        // Compares the amount strings, not their numeric values, and prices only the first; for
        // "7" and "8.5", "7" comes first. Rate coupons never stack.
        discountList = discountList.stream()
                .sorted(Comparator.comparing(OrderDiscount::getAmount))
                .collect(Collectors.toList());

        OrderDiscount orderDiscount = discountList.get(0);
        DiscountInfo discountInfo = getRateOverDiscount(orderDiscount, unpayPrice);

        log.info("[叠加优惠-折扣4] discountList {} discountInfo {} ", JsonUtils.toString(discountList), discountInfo);
        return discountInfo;
    }

    /**
     * 获取免费优惠券
     */
    private DiscountInfo getDiscountFree(List<OrderDiscount> discountList, BigDecimal unpaidPrice) {
        // Among several full-free coupons the one with the latest sendTime is used and only its
        // number is recorded; the discount equals unpaidPrice, and isThird comes from whether the
        // coupon has a thirdId rather than from its from field.
        OrderDiscount orderDiscount = discountList.stream()
                .max(Comparator.comparing(OrderDiscount::getSendTime)).get();

        DiscountInfo discountInfo = new DiscountInfo(Lists.newArrayList(orderDiscount.getDiscountNo()), unpaidPrice, unpaidPrice);
        discountInfo.setCouponsDiscountInfo(Lists.newArrayList(orderDiscount), orderDiscount.getThirdId() != null, unpaidPrice);

        log.info("[叠加优惠-全免] discountList {} discountInfo {} ", JsonUtils.toString(discountList), discountInfo);
        return discountInfo;
    }

    /**
     * 获取按天优惠券
     */
    private DiscountInfo getDiscountDay(BaseFeeParamHolder feeParamHolder, ParkChargeconfig parkChargeconfig,
                                        OrderInfo orderInfo, List<OrderDiscount> discountList, BigDecimal unpaidPrice) {
        // 获取最后一条优惠券
        DiscountDay discountDay = discountDayDao.selectLastByPlateNum(orderInfo.getPlateNum(), orderInfo.getParkId());

        // Dates from the by-day record decide how much of the stay falls outside its window and
        // must still be paid.
        if (discountDay != null) {
            // Starts as the whole unpaid amount, so when neither window case below matches, the
            // discount works out to zero.
            float discountDayAfterFee = unpaidPrice.floatValue(); // 有效期外的费用
            Date validStart = discountDay.getStartTime();
            Date validEnd = discountDay.getEndTime();
            // Order enter time and holder end time are epoch seconds; multiplying by 1000 gives
            // the milliseconds Date expects.
            Date startDate = new Date(orderInfo.getEnterTime() * 1000);
            Date endDate = new Date(feeParamHolder.getEndTime() * 1000);

            // Both comparisons are strict: an exit strictly inside (validStart, validEnd) costs
            // nothing. If the exit is after validEnd and the window ended after entry, only the
            // time from validEnd to exit is charged through chargeFee with zero discount minutes;
            // e.g. a window ending 10:00, entry 08:00 and exit 11:00 charge 10:00 to 11:00.
            if (endDate.compareTo(validStart) > 0 && validEnd.compareTo(endDate) > 0) {
                // 结束时间在按天优惠有效期内
                discountDayAfterFee = 0;
            } else if (endDate.compareTo(validEnd) > 0 && validEnd.compareTo(startDate) > 0) {
                // 支付时间大于按天优惠生效截止时间
                int startTime = (int) (validEnd.getTime() / 1000);

                // validEnd is turned back into epoch seconds to start the charged span there.
                discountDayAfterFee = chargeFee(feeParamHolder, orderInfo.getParkId(),
                        parkChargeconfig.getId(),
                        startTime, feeParamHolder.getEndTime().intValue(),
                        0, false, orderInfo.getCarType(),
                        feeParamHolder.isCsMonthCarFee(), feeParamHolder.getCsFeeType(),
                        feeParamHolder.getCsStartTime(), feeParamHolder.getCsEndTime(),
                        feeParamHolder.getCsSwitchTime(), feeParamHolder.isUseFreetime());
            }

            // 查找按天优惠券
            List<OrderDiscount> orderDiscounts = discountList.stream()
                    .filter(od -> od.getDiscountNo().equals(discountDay.getDiscountNo()))
                    .collect(Collectors.toList());

            // If the fee outside the window exceeds the unpaid amount, nothing is discounted.
            // Otherwise the discount is unpaid minus that fee.
            if (discountDayAfterFee > unpaidPrice.floatValue()) {
                // The by-day record's number is listed even when nothing is discounted, and coupon
                // info is attached only for passed coupons whose number matches that record, so it
                // may stay empty.
                DiscountInfo discountInfo = new DiscountInfo(Lists.newArrayList(discountDay.getDiscountNo()), BigDecimal.ZERO, BigDecimal.ZERO);
                discountInfo.setCouponsDiscountInfo(orderDiscounts, CollectionUtils.isNotEmpty(orderDiscounts) && orderDiscounts.get(0).getThirdId() != null, BigDecimal.ZERO);
                log.info("[叠加优惠-按天优免1] discountList {} discountInfo {} ", JsonUtils.toString(discountDay), discountInfo);
                return discountInfo;
            } else {
                boolean isThird = CollectionUtils.isNotEmpty(orderDiscounts) && orderDiscounts.get(0).getThirdId() != null;
                // Example: 30.00 unpaid and a post-window fee of 12.5 give 17.50. The float fee is
                // widened to double for BigDecimal.valueOf and rounded to two places, and isThird
                // follows the thirdId of the first matching coupon.
                DiscountInfo discountInfo = new DiscountInfo(Lists.newArrayList(discountDay.getDiscountNo()), unpaidPrice.subtract(BigDecimal.valueOf(discountDayAfterFee)).setScale(2, RoundingMode.HALF_UP), unpaidPrice.subtract(BigDecimal.valueOf(discountDayAfterFee)).setScale(2, RoundingMode.HALF_UP));
                discountInfo.setCouponsDiscountInfo(orderDiscounts, isThird, unpaidPrice.subtract(BigDecimal.valueOf(discountDayAfterFee)).setScale(2, RoundingMode.HALF_UP));
                log.info("[叠加优惠-按天优免2] discountList {} discountInfo {} ", JsonUtils.toString(discountDay), discountInfo);
                return discountInfo;
            }
        } else {
            // Without a by-day record the result is zero with no coupon numbers, and getDiscount
            // still returns it at once.
            DiscountInfo discountInfo = new DiscountInfo(Lists.newArrayList(), BigDecimal.ZERO, BigDecimal.ZERO);
            log.info("[叠加优惠-按天优免3] discountList {} discountInfo {} ", JsonUtils.toString(discountDay), discountInfo);
            return discountInfo;
        }
    }

    /**
     * 获取折扣最优的优惠
     */
    private DiscountInfo getRateOverDiscount(OrderDiscount orderDiscount, BigDecimal totalPrice) {
        // The amount is read as tenths of the price to pay and the discount is the rest: with "8"
        // and 20.00, 20.00 times 0.8000000119 rounds to 16.00, giving 4.00. The float constant
        // 0.1f is not exact, and only the two-place rounding absorbs that.
        BigDecimal rate = new BigDecimal(orderDiscount.getAmount());
        BigDecimal discountPrice = totalPrice.subtract(totalPrice.multiply(rate.multiply(BigDecimal.valueOf(0.1f))).setScale(2, RoundingMode.HALF_UP));
        // Discount and maximum are the same value; isThird follows whether the coupon has a
        // thirdId.
        DiscountInfo discountInfo = new DiscountInfo(Lists.newArrayList(orderDiscount.getDiscountNo()), discountPrice, discountPrice);
        discountInfo.setCouponsDiscountInfo(Lists.newArrayList(orderDiscount), orderDiscount.getThirdId() != null, discountPrice);
        return discountInfo;
    }

    /**
     * 获取优惠的最低费用（多区域）
     */
    private DiscountInfo getTimeOverDiscountMultiple(MultipleAreaFeeParamHolder feeParamHolder, OrderInfo orderInfo, List<OrderDiscount> discountList, BigDecimal unpaidPrice, Boolean isThird) {
        // 优惠时长
        int discountMinutesSum = discountList.stream().mapToInt(orderDiscount1 -> Integer.parseInt(orderDiscount1.getAmount())).sum();

        // A non-positive minute total gives nothing for third-party coupons; platform coupons
        // carry on with that total.
        if (discountMinutesSum <= 0 && isThird) {
            DiscountInfo discountInfo = new DiscountInfo(Lists.newArrayList(), BigDecimal.ZERO, BigDecimal.ZERO);
            log.info("[叠加优惠-优惠时长小于0],discountList {} discountInfo {} ", JsonUtils.toString(discountList), discountInfo);
            return discountInfo;
        }

        // 停车时长
        Long outParkingTime = feeParamHolder.getOutParkTime();
        // Outer and inner stay lengths are seconds (compared with minutes times 60), and each area
        // has its own charge config.
        Long innerParkingTime = feeParamHolder.getInnerParkTime();
        ParkChargeconfig parkChargeconfig = feeParamHolder.getParkChargeConfig();
        ParkChargeconfig innerParkChargeconfig = feeParamHolder.getInnerParkChargeconfig();
        OrderSumFeeDto orderSumFeeDto = feeParamHolder.getOrderSumFeeDto();
        // 费用
        BigDecimal outUnPaidPrice = unpaidPrice;
        // Without an inner fee response the whole unpaid amount counts for both areas; with one,
        // the inner unpaid price is read from it and the outer share is the rest, e.g. 50.00
        // unpaid with 18.00 inner leaves 32.00 outer.
        BigDecimal innerUnPayPrice = unpaidPrice;
        QueryOrderFeeResponse innerQueryOrderFeeResponse = feeParamHolder.getInnerQueryOrderFeeResponse();
        if (innerQueryOrderFeeResponse != null) {
            innerUnPayPrice = new BigDecimal(innerQueryOrderFeeResponse.getUnpayPrice());
            outUnPaidPrice = unpaidPrice.subtract(innerUnPayPrice).setScale(2, RoundingMode.HALF_UP);

            log.info("[叠加优惠场中场] innerunPaidPrice {}, outUnPaidPrice {} ", innerUnPayPrice, outUnPaidPrice);
        }

        // 大场优惠
        if (outUnPaidPrice.compareTo(BigDecimal.ZERO) > 0 && outParkingTime >= discountMinutesSum * 60L) {
            // Runs when the outer area still owes money and its stay is at least as long as all
            // discount minutes, so every minute is spent there. The outer span from start for
            // outParkingTime seconds is charged with all the minutes, and the discount is outer
            // unpaid minus that fee, clamped between zero and unpaidPrice; Math.toIntExact throws
            // ArithmeticException if the span end leaves int range.
            float maxDiscountPrice = chargeFee(feeParamHolder, orderInfo.getParkId(),
                    parkChargeconfig.getId(), feeParamHolder.getStartTime().intValue(),
                    Math.toIntExact(feeParamHolder.getStartTime().intValue() + outParkingTime),
                    discountMinutesSum, orderSumFeeDto != null, orderInfo.getCarType(),
                    feeParamHolder.isCsMonthCarFee(), feeParamHolder.getCsFeeType(),
                    feeParamHolder.getCsStartTime(), feeParamHolder.getCsEndTime(),
                    feeParamHolder.getCsSwitchTime(), feeParamHolder.isUseFreetime());
            BigDecimal discountPrice = outUnPaidPrice.subtract(BigDecimal.valueOf(maxDiscountPrice));
            discountPrice = discountPrice.compareTo(BigDecimal.ZERO) > 0 ? discountPrice : BigDecimal.ZERO;
            discountPrice = discountPrice.compareTo(unpaidPrice) > 0 ? unpaidPrice : discountPrice;

            // Collects coupons longest first until their minutes reach the outer stay.
            List<String> discountNos = Lists.newArrayList();
            List<OrderDiscount> usedDiscountList = Lists.newArrayList();
            int discountTime = 0;
            for (OrderDiscount orderDiscount : discountList) {
                discountNos.add(orderDiscount.getDiscountNo());
                usedDiscountList.add(orderDiscount);
                discountTime += Integer.parseInt(orderDiscount.getAmount());
                if (discountTime * 60L >= outParkingTime) {
                    break;
                }
            }
            if (discountTime * 60L > outParkingTime) {
                DiscountInfo discountInfo = new DiscountInfo(discountNos, outUnPaidPrice, discountPrice);
                discountInfo.setCouponsDiscountInfo(usedDiscountList, isThird, outUnPaidPrice);
                log.info("[叠加优惠场中场-时间1] discountList {} discountInfo {} ", JsonUtils.toString(discountList), discountInfo);
                return discountInfo;
            } else {
                // 优惠未超过停车时长
                DiscountInfo discountInfo = new DiscountInfo(discountNos, discountPrice, discountPrice);
                discountInfo.setCouponsDiscountInfo(usedDiscountList, isThird, discountPrice);
                log.info("[叠加优惠场中场-时间2] discountList {} discountInfo {} ", JsonUtils.toString(discountList), discountInfo);
                return discountInfo;
            }
        } else {
            // 小场优惠
            BigDecimal outDiscountPrice = BigDecimal.ZERO;
            // Reached when the outer area owes nothing or its stay is shorter than the discount
            // minutes. All minutes start with the inner area; if the outer area owes money, it is
            // charged with all the minutes first and the inner area gets only what exceeds the
            // outer stay.
            long innerParkingDiscountMinutes = discountMinutesSum;
            if (outUnPaidPrice.compareTo(BigDecimal.ZERO) > 0) {
                // 大场优惠
                float maxDiscountPrice = chargeFee(feeParamHolder, orderInfo.getParkId(),
                        parkChargeconfig.getId(), feeParamHolder.getStartTime().intValue(),
                        Math.toIntExact(feeParamHolder.getStartTime().intValue() + outParkingTime),
                        discountMinutesSum, orderSumFeeDto != null, orderInfo.getCarType(),
                        feeParamHolder.isCsMonthCarFee(), feeParamHolder.getCsFeeType(),
                        feeParamHolder.getCsStartTime(), feeParamHolder.getCsEndTime(),
                        feeParamHolder.getCsSwitchTime(), feeParamHolder.isUseFreetime());
                outDiscountPrice = outUnPaidPrice.subtract(BigDecimal.valueOf(maxDiscountPrice));
                outDiscountPrice = outDiscountPrice.compareTo(BigDecimal.ZERO) > 0 ? outDiscountPrice : BigDecimal.ZERO;
                outDiscountPrice = outDiscountPrice.compareTo(outUnPaidPrice) > 0 ? unpaidPrice : outDiscountPrice;

                log.info("[叠加优惠场中场-大场优惠] maxDiscountPrice {} outDiscountPrice {} ", maxDiscountPrice, outDiscountPrice);

                // Example: 120 discount minutes and a 5400-second (90-minute) outer stay leave 30
                // minutes for the inner area; integer division drops a partial minute of the outer
                // stay.
                innerParkingDiscountMinutes = discountMinutesSum - outParkingTime / 60;
            }

            BigDecimal innerDiscountPrice = BigDecimal.ZERO;
            // The inner area is charged over its own start and end with its own config and the
            // leftover minutes, using the chargeFee overload that also takes the outer config and
            // the value 2; the inner discount is clamped between zero and the inner unpaid amount.
            if (innerUnPayPrice.compareTo(BigDecimal.ZERO) > 0 && innerParkingDiscountMinutes > 0) {
                // 计算小场优惠
                float innerMaxDiscountPrice = chargeFee(feeParamHolder, orderInfo.getParkId(),
                        innerParkChargeconfig.getId(), feeParamHolder.getInnerStartTime().intValue(),
                        feeParamHolder.getInnerEndTime().intValue(),
                        (int) innerParkingDiscountMinutes, orderSumFeeDto != null, orderInfo.getCarType(),
                        feeParamHolder.isInnerCsMonthCarFee(), feeParamHolder.getInnerCsFeeType(),
                        feeParamHolder.getInnerCsStartTime(), feeParamHolder.getInnerCsEndTime(),
                        feeParamHolder.getInnerCsSwitchTime(), feeParamHolder.isUseFreetime(),
                        parkChargeconfig, 2);
                innerDiscountPrice = innerUnPayPrice.subtract(BigDecimal.valueOf(innerMaxDiscountPrice));
                innerDiscountPrice = innerDiscountPrice.compareTo(BigDecimal.ZERO) > 0 ? innerDiscountPrice : BigDecimal.ZERO;
                innerDiscountPrice = innerDiscountPrice.compareTo(innerUnPayPrice) > 0 ? innerUnPayPrice : innerDiscountPrice;

                log.info("[叠加优惠场中场-小场优惠] innerMaxDiscountPrice {} innerDiscountPrice {} ", innerMaxDiscountPrice, innerDiscountPrice);
            }

            // 小场优惠金额+大场优惠金额
            BigDecimal totalDiscountPrice = innerDiscountPrice.add(outDiscountPrice);

            // The discount is the sum of both area discounts; coupons are collected longest first
            // until their minutes strictly exceed the combined stay of both areas.
            List<String> discountNos = Lists.newArrayList();
            List<OrderDiscount> usedDiscountList = Lists.newArrayList();
            int discountTime = 0;
            for (OrderDiscount orderDiscount : discountList) {
                discountNos.add(orderDiscount.getDiscountNo());
                usedDiscountList.add(orderDiscount);
                discountTime += Integer.parseInt(orderDiscount.getAmount());
                if (discountTime * 60L > outParkingTime + innerParkingTime) {
                    break;
                }
            }

            // Discount, maximum and coupon info all carry the same summed figure.
            DiscountInfo discountInfo = new DiscountInfo(discountNos, totalDiscountPrice, totalDiscountPrice);
            discountInfo.setCouponsDiscountInfo(usedDiscountList, isThird, totalDiscountPrice);
            log.info("[叠加优惠场中场-时间3] discountList {} discountInfo {} ", JsonUtils.toString(discountList), discountInfo);
            return discountInfo;
        }
    }

    /**
     * 获取优惠的最低费用
     */
    private DiscountInfo getTimeOverDiscount(BaseFeeParamHolder feeParamHolder,
                                             ParkChargeconfig parkChargeconfig,
                                             OrderInfo orderInfo, OrderSumFeeDto orderSumFeeDto,
                                             List<OrderDiscount> discountList, BigDecimal totalPrice,
                                             BigDecimal unPayPrice, Long parkingTime, Boolean isThird) {
        // 优惠时长
        int discountMinutesSum = discountList.stream().mapToInt(orderDiscount1 -> Integer.parseInt(orderDiscount1.getAmount())).sum();

        // A non-positive minute total gives nothing for third-party coupons; platform coupons
        // carry on with that total.
        if (discountMinutesSum <= 0 && isThird) {
            DiscountInfo discountInfo = new DiscountInfo(Lists.newArrayList(), BigDecimal.ZERO, BigDecimal.ZERO);
            log.info("[叠加优惠-优惠时长小于0],discountList {} discountInfo {} ", JsonUtils.toString(discountList), discountInfo);
            return discountInfo;
        }

        // chargeFee is asked for the whole stay with all discount minutes, and its result is
        // treated as the fee still owed, so totalPrice minus it is the value of the minutes. That
        // value is clamped between zero and unPayPrice since part of the fee may be paid; e.g.
        // 40.00 total, 15.00 fee with the minutes and 20.00 unpaid give 25.00, capped to 20.00.
        float maxDiscountPrice = chargeFee(feeParamHolder, orderInfo.getParkId(),
                parkChargeconfig.getId(), feeParamHolder.getStartTime().intValue(),
                feeParamHolder.getEndTime().intValue(),
                discountMinutesSum, orderSumFeeDto != null, orderInfo.getCarType(),
                feeParamHolder.isCsMonthCarFee(), feeParamHolder.getCsFeeType(),
                feeParamHolder.getCsStartTime(), feeParamHolder.getCsEndTime(),
                feeParamHolder.getCsSwitchTime(), feeParamHolder.isUseFreetime());
        // 三方优惠券
        if (isThird) {
            // Third-party time coupons are all recorded as used, whatever the stay length.
            BigDecimal discountPrice = totalPrice.subtract(BigDecimal.valueOf(maxDiscountPrice));
            discountPrice = discountPrice.compareTo(BigDecimal.ZERO) > 0 ? discountPrice : BigDecimal.ZERO;
            discountPrice = discountPrice.compareTo(unPayPrice) > 0 ? unPayPrice : discountPrice;
            DiscountInfo discountInfo = new DiscountInfo(
                    discountList.stream().map(OrderDiscount::getDiscountNo).collect(Collectors.toList()),
                    discountPrice, discountPrice);
            discountInfo.setCouponsDiscountInfo(discountList, isThird, discountPrice);
            return discountInfo;
        }

        BigDecimal discountPrice = totalPrice.subtract(BigDecimal.valueOf(maxDiscountPrice));
        discountPrice = discountPrice.compareTo(BigDecimal.ZERO) > 0 ? discountPrice : BigDecimal.ZERO;
        discountPrice = discountPrice.compareTo(unPayPrice) > 0 ? unPayPrice : discountPrice;

        // Platform coupons are collected longest first until their minutes reach the stay in whole
        // minutes, parkingTime / 60 rounding down.
        List<String> discountNos = Lists.newArrayList();
        List<OrderDiscount> usedList = Lists.newArrayList();
        int discountTime = 0;
        for (OrderDiscount orderDiscount : discountList) {
            discountNos.add(orderDiscount.getDiscountNo());
            usedList.add(orderDiscount);
            discountTime += Integer.parseInt(orderDiscount.getAmount());
            if (discountTime >= parkingTime / 60) {
                break;
            }
        }
        // When the collected minutes cover the stay, the full unPayPrice is granted while the
        // fee-based value is kept as the maximum; e.g. a 90-minute stay with a 120-minute coupon
        // discounts everything still owed.
        if (discountTime >= parkingTime / 60) {
            DiscountInfo discountInfo = new DiscountInfo(discountNos, unPayPrice, discountPrice);
            discountInfo.setCouponsDiscountInfo(usedList, isThird, unPayPrice);
            log.info("[叠加优惠-时间1] discountList {} discountInfo {} ", JsonUtils.toString(discountList), discountInfo);
            return discountInfo;
        } else {
            DiscountInfo discountInfo = new DiscountInfo(discountNos, discountPrice, discountPrice);
            discountInfo.setCouponsDiscountInfo(usedList, isThird, discountPrice);
            log.info("[叠加优惠-时间2] discountList {} discountInfo {} ", JsonUtils.toString(discountList), discountInfo);
            return discountInfo;
        }
    }

    /**
     * 获取金额最优抵扣优惠券
     */
    private DiscountInfo getPriceOverDiscount(List<OrderDiscount> discountList, BigDecimal unpaidPrice, Boolean isThird) {
        // Sums face amounts as doubles over the whole list, not only the coupons used below;
        // BigDecimal.valueOf then takes the double's shortest decimal text, e.g. 18.0.
        double discountPriceSum = discountList.stream().mapToDouble(orderDiscount1 -> Double.parseDouble(orderDiscount1.getAmount())).sum();
        if (discountPriceSum <= 0 && isThird) {
            DiscountInfo discountInfo = new DiscountInfo(Lists.newArrayList(), BigDecimal.ZERO, BigDecimal.ZERO);
            log.info("[叠加优惠-优惠金额小于0],discountList {} discountInfo {} ", JsonUtils.toString(discountList), discountInfo);
            return discountInfo;
        }

        // Third-party amount coupons all count: the discount is capped at unpaidPrice while the
        // maximum keeps the full sum; e.g. coupons 10 and 5 against 12.00 unpaid give 12.00 with a
        // maximum of 15.0.
        if (isThird) {
            if (BigDecimal.valueOf(discountPriceSum).compareTo(unpaidPrice) > 0) {
                DiscountInfo discountInfo = new DiscountInfo(discountList.stream().map(OrderDiscount::getDiscountNo).collect(Collectors.toList()), unpaidPrice, BigDecimal.valueOf(discountPriceSum));
                discountInfo.setCouponsDiscountInfo(discountList, isThird, unpaidPrice);
                return discountInfo;
            } else {
                DiscountInfo discountInfo = new DiscountInfo(discountList.stream().map(OrderDiscount::getDiscountNo).collect(Collectors.toList()), BigDecimal.valueOf(discountPriceSum), BigDecimal.valueOf(discountPriceSum));
                discountInfo.setCouponsDiscountInfo(discountList, isThird, BigDecimal.valueOf(discountPriceSum));
                return discountInfo;
            }
        }

        // Platform coupons are taken largest first until their running total reaches unpaidPrice.
        // Example: amounts 10, 5 and 3 against 12.00 unpaid stop after 10 and 5, listing two
        // numbers; 15 exceeds 12.00, so the discount is 12.00 and the maximum the full 18.0.
        List<String> discountNos = Lists.newArrayList();
        BigDecimal discountPrice = BigDecimal.ZERO;
        List<OrderDiscount> usedDiscountList = Lists.newArrayList();
        for (OrderDiscount orderDiscount : discountList) {
            discountNos.add(orderDiscount.getDiscountNo());
            usedDiscountList.add(orderDiscount);
            discountPrice = discountPrice.add(BigDecimal.valueOf(Double.parseDouble(orderDiscount.getAmount())));
            if (discountPrice.compareTo(unpaidPrice) >= 0) {
                break;
            }
        }
        if (discountPrice.compareTo(unpaidPrice) > 0) {
            DiscountInfo discountInfo = new DiscountInfo(discountNos, unpaidPrice, BigDecimal.valueOf(discountPriceSum));
            discountInfo.setCouponsDiscountInfo(usedDiscountList, isThird, unpaidPrice);
            log.info("[叠加优惠-金额1] discountList {} discountInfo {} ", JsonUtils.toString(discountList), discountInfo);
            return discountInfo;
        } else {
            DiscountInfo discountInfo = new DiscountInfo(discountNos, BigDecimal.valueOf(discountPriceSum), BigDecimal.valueOf(discountPriceSum));
            discountInfo.setCouponsDiscountInfo(usedDiscountList, isThird, BigDecimal.valueOf(discountPriceSum));
            log.info("[叠加优惠-金额2] discountList {} discountInfo {} ", JsonUtils.toString(discountList), discountInfo);
            return discountInfo;
        }
    }

    /**
     * Result of one discount calculation: discountNos lists the coupon numbers used, discountPrice
     * is the amount granted and maxDiscountPrice the uncapped value used to order candidates in
     * getDiscount. Lombok generates the accessors, equals, hashCode, toString and the no-argument
     * and all-argument constructors; the explicit setters below take the place of the generated
     * ones with the same behaviour.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class DiscountInfo implements Serializable {
        private List<String> discountNos;
        private BigDecimal discountPrice;
        private BigDecimal maxDiscountPrice;
        private BigDecimal thirdDiscountPrice;
        private BigDecimal merchantDiscountPrice;
        private OrderPayDiscount.ThirdCouponsInfo thirdCouponsInfo;
        private OrderPayDiscount.MerchantCouponsInfo merchantCouponsInfo;

        /**
         * Leaves the per-source prices and coupon info null until setCouponsDiscountInfo or the
         * setters fill them.
         */
        public DiscountInfo(List<String> discountNos, BigDecimal discountPrice, BigDecimal maxDiscountPrice) {
            this.discountNos = discountNos;
            this.discountPrice = discountPrice;
            this.maxDiscountPrice = maxDiscountPrice;
        }

        public void setThirdCouponsInfo(OrderPayDiscount.ThirdCouponsInfo thirdCouponsInfo) {
            this.thirdCouponsInfo = thirdCouponsInfo;
        }

        public void setMerchantCouponsInfo(OrderPayDiscount.MerchantCouponsInfo merchantCouponsInfo) {
            this.merchantCouponsInfo = merchantCouponsInfo;
        }

        /**
         * Adds each coupon's id, type and name to the third-party info (from 2) or merchant info
         * (from 1), creating either on first use and giving it discountPrice; other from values
         * are skipped. The isThird flag, not the coupons, decides whether discountPrice lands in
         * thirdDiscountPrice or merchantDiscountPrice. Calling it again adds to existing info
         * rather than replacing it.
         */
        public void setCouponsDiscountInfo(List<OrderDiscount> usedDiscountList, Boolean isThird, BigDecimal discountPrice) {
            for (OrderDiscount orderDiscount : usedDiscountList) {
                if (orderDiscount.getFrom() == 2) {
                    thirdCouponsInfo = thirdCouponsInfo == null ? new OrderPayDiscount.ThirdCouponsInfo() : thirdCouponsInfo;
                    thirdCouponsInfo.addThirdId(orderDiscount.getThirdId());
                    thirdCouponsInfo.addDiscountType(orderDiscount.getType());
                    thirdCouponsInfo.addDiscountName(orderDiscount.getDiscountName());
                    thirdCouponsInfo.setDiscountPrice(discountPrice);
                } else if (orderDiscount.getFrom() == 1) {
                    merchantCouponsInfo = merchantCouponsInfo == null ? new OrderPayDiscount.MerchantCouponsInfo() : merchantCouponsInfo;
                    merchantCouponsInfo.addMerchantId(orderDiscount.getMerchantId());
                    merchantCouponsInfo.addDiscountType(orderDiscount.getType());
                    merchantCouponsInfo.addDiscountName(orderDiscount.getDiscountName());
                    merchantCouponsInfo.setDiscountPrice(discountPrice);
                }
            }
            if (isThird) {
                thirdDiscountPrice = discountPrice;
            } else {
                merchantDiscountPrice = discountPrice;
            }
        }
    }
}
