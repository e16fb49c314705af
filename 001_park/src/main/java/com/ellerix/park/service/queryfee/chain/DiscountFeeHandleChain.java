/*
 * Builds the fee breakdown for one parking order as a step in a chain, then passes the same
 * FeeParamHolder on to an AuthFeeHandleChain unless the holder is flagged to break. The current
 * fee (thisFee) is first reduced by the vehicle's VIP type, then by coupons chosen through
 * DiscountOverHandle. The remaining unpaid amount, together with earlier paid and discount totals,
 * sets the status through getFeeStatus. VIP, merchant and third-party discount details, and the
 * numbers of the discounts used, are written to Redis under keys built from the park id and order
 * number, with a 60*60*24 expiry. The built response is also stored back on the holder for later
 * steps.
 */
package com.ellerix.park.service.queryfee.chain;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.google.common.collect.Lists;
import com.ellerix.basics.domain.entity.VipType;
import com.ellerix.basics.domain.entity.park.ParkChargeconfig;
import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.park.service.queryfee.FeeParamHolder;
import com.ellerix.cloudcenter.domain.charge.dto.OrderSumFeeDto;
import com.ellerix.cloudcenter.domain.discount.ParkDiscountUsercharge;
import com.ellerix.cloudcenter.domain.response.QueryOrderFeeResponse;
import com.ellerix.common.constants.DiscountTypeEnum;
import com.ellerix.common.utils.JsonUtils;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.fee.dao.merchant.DiscountDayDao;
import com.ellerix.fee.domain.entity.merchant.DiscountDay;
import com.ellerix.order.dao.OrderDiscountDao;
import com.ellerix.order.domain.entity.OrderDiscount;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.order.domain.entity.OrderPayDiscount;
import com.ellerix.park.domain.constant.RedisDiscountKeyConstant;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.service.discount.ParkDiscountUserchargeService;
import com.ellerix.park.service.queryfee.DiscountOverHandle;
import com.ellerix.park.service.queryfee.QueryFeeChainAbstract;
import com.ellerix.third.utils.RedisUtils;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class DiscountFeeHandleChain extends QueryFeeChainAbstract {

    @Autowired
    private OrderDiscountDao orderDiscountDao;
    @Autowired
    private DiscountDayDao discountDayDao;
    @Autowired
    private DiscountOverHandle discountOverHandle;
    @Autowired
    private ParkDiscountUserchargeService parkDiscountUserchargeService;

    @Autowired
    private RedisUtils redisUtils;

    /**
     * Status filter passed to selectByOrderNum when loading the order's discounts; the
     * already-used query in couponHandle filters on status 1 instead.
     */
    private static final Integer STATUS = 0;

    /**
     * Next step, set once by constructor injection; queryFee delegates to it only when it is
     * non-null and the holder has not been flagged to break.
     */
    private QueryFeeChainAbstract nextChain;

    @Autowired
    public DiscountFeeHandleChain(AuthFeeHandleChain nextChain) {
        this.nextChain = nextChain;
    }

    @Override
    public QueryOrderFeeResponse queryFee(FeeParamHolder feeParamHolder) {
        // This step always runs first and stores its response on the holder; when delegating, the
        // caller gets the next step's return value, not this one.
        QueryOrderFeeResponse queryOrderFeeResponse = queryFeeObject(feeParamHolder);
        if (feeParamHolder.isBreak() || (nextChain == null)) return queryOrderFeeResponse;
        return nextChain.queryFee(feeParamHolder);
    }

    public QueryOrderFeeResponse queryFeeObject(FeeParamHolder feeParamHolder) {

        OrderInfo orderInfo = feeParamHolder.getOrderInfo();
        ParkConfig parkConfig = feeParamHolder.getParkConfig();
        Park park = feeParamHolder.getPark();

        QueryOrderFeeResponse queryOrderFeeResponse = new QueryOrderFeeResponse();
        // couponHandle later reads getParkTime back from this response, so the base fields are
        // filled before setQueryFeeInfo runs.
        setBasePara(orderInfo, queryOrderFeeResponse, feeParamHolder.getParkTime(), parkConfig.getIsfreeAfterpay(15), park.getParkName(), feeParamHolder.getQueryTime());
        setQueryFeeInfo(feeParamHolder, queryOrderFeeResponse, park.getId(), orderInfo.getCarType());

        feeParamHolder.setQueryOrderFeeResponse(queryOrderFeeResponse);
        return queryOrderFeeResponse;
    }

    /**
     * Works out amounts in order: total = earlier totalPrice + thisFee, then the VIP reduction,
     * then coupons. Example: totalPrice 5 and thisFee 10; VIP cuts the fee to 8 and a coupon takes
     * 3 more, giving unPayPrice 5, vipDiscountPrice 2, discountPrice 5 and totalAmount 15.
     */
    private void setQueryFeeInfo(FeeParamHolder feeParamHolder, QueryOrderFeeResponse queryOrderFeeResponse, Long parkId, int carType) {

        OrderSumFeeDto orderSumFeeDto = feeParamHolder.getOrderSumFeeDto();
        VipType vipType = feeParamHolder.getVipType();
        float thisFee = feeParamHolder.getThisFee();

        // A null summary means no earlier charges, so the earlier total counts as 0.
        float totalPrice = (orderSumFeeDto != null) ? orderSumFeeDto.getTotalPrice() : 0.0f;
        ParkChargeconfig parkChargeconfig = feeParamHolder.getParkChargeConfig();
        OrderInfo orderInfo = feeParamHolder.getOrderInfo();
        //订单总金额
        float totalAmount = totalPrice + thisFee;
        //优惠后的金额
        float unPayPrice = vipDiscountHandle(feeParamHolder, parkId, orderSumFeeDto, vipType, thisFee, parkChargeconfig.getId(), orderInfo);
        // Captured before couponHandle changes unPayPrice, so it holds the VIP share alone.
        float vipDiscountPrice = thisFee - unPayPrice;


        //使用优惠券计费
        unPayPrice = couponHandle(feeParamHolder, parkId, orderSumFeeDto, thisFee, parkChargeconfig, orderInfo, unPayPrice, queryOrderFeeResponse);
        //计算优惠金额
        float discountPrice = thisFee - unPayPrice;

        OrderSumFeeDto feeDto = feeParamHolder.getOrderSumFeeDto();
        // This is the same summary read above; with none, paid and discount totals are written as
        // 0 and no pay time is set.
        if (feeDto == null) {
            queryOrderFeeResponse.setPaidAmount(FORMAT.format(0));
            queryOrderFeeResponse.setDiscountAmount(FORMAT.format(0));

        } else {
            queryOrderFeeResponse.setPaidAmount(FORMAT.format(feeDto.getPaidPrice()));
            queryOrderFeeResponse.setDiscountAmount(FORMAT.format(feeDto.getDiscountPrice()));
            // Prefers the last order time and falls back to the last pay time.
            queryOrderFeeResponse.setPayTime(feeDto.getLastOrderTime() == null ? feeDto.getLastPayTime() : feeDto.getLastOrderTime());
        }

        // Parses the formatted strings back, so the status check sees the amounts as formatted
        // rather than the raw floats.
        Float paidAmount = Float.parseFloat(queryOrderFeeResponse.getPaidAmount());
        Float discountAmount = Float.parseFloat(queryOrderFeeResponse.getDiscountAmount());
        Integer status = getFeeStatus(paidAmount, unPayPrice, discountPrice, discountAmount, totalAmount);

        queryOrderFeeResponse.setStatus(status);
        queryOrderFeeResponse.setDiscountPrice(FORMAT.format(discountPrice));
        queryOrderFeeResponse.setUnpayPrice(FORMAT.format(unPayPrice));
        queryOrderFeeResponse.setTotalAmount(FORMAT.format(totalAmount));
        // Only true when vipType is non-null, because vipDiscountHandle returns thisFee for a null
        // type and the difference is then 0, so the getters below are reached only with a VIP
        // type.
        if (vipDiscountPrice > 0) {
            queryOrderFeeResponse.setVipDiscountPrice(FORMAT.format(vipDiscountPrice));

            OrderPayDiscount.VipCouponsInfo vipCouponsInfo = new OrderPayDiscount.VipCouponsInfo();
            vipCouponsInfo.setDiscountType(vipType.getType().toString());
            vipCouponsInfo.setTypeId(vipType.getId().toString());
            vipCouponsInfo.setDiscountPrice(BigDecimal.valueOf(vipDiscountPrice));
            // Hash keyed by park and order, with the VIP source as the field; the merchant and
            // third-party entries in couponHandle share this key under their own fields.
            redisUtils.hPut(RedisDiscountKeyConstant.PAY_DISCOUNT_PRE + parkId + ":" + orderInfo.getOrderNum()
                    , OrderPayDiscount.DiscountSourceEnum.VIP_COUPONS.getDesc()
                    , vipCouponsInfo
                    , 60 * 60 * 24L);
        }
    }

    //获取优惠券计费
    private float couponHandle(FeeParamHolder feeParamHolder, Long parkId, OrderSumFeeDto orderSumFeeDto, float thisFee, ParkChargeconfig parkChargeconfig, OrderInfo orderInfo, float unPayPrice, QueryOrderFeeResponse queryOrderFeeResponse) {

        // With nothing left to pay, no coupon lookup is done, and any negative input becomes 0.
        if (unPayPrice <= 0) return 0.0f;
        List<OrderDiscount> orderDiscounts = orderDiscountDao.selectByOrderNum(orderInfo.getOrderNum(), STATUS);
        // No discounts tied to the order: falls back to the plate's latest DiscountDay in this
        // park. A new list is used so the single match can be added even if the query gave null.
        if (CollectionUtils.isEmpty(orderDiscounts)) {
            orderDiscounts = Lists.newArrayList();
            //订单无优惠时，按车牌查找最近的优惠记录
            log.debug("[叠加优惠] 暂无优惠信息 orderNum {}", orderInfo.getOrderNum());
            DiscountDay discountDay = discountDayDao.selectLastByPlateNum(orderInfo.getPlateNum(), parkId);
            // No day record means coupons leave the amount unchanged.
            if (discountDay == null) {
                return unPayPrice;
            }

            // At most one non-deleted discount sharing the day record's discount number is taken.
            LambdaQueryWrapper<OrderDiscount> lambdaQueryWrapper = Wrappers.lambdaQuery(OrderDiscount.class)
                    .eq(OrderDiscount::getDiscountNo, discountDay.getDiscountNo())
                    .eq(OrderDiscount::getDelFlag, 0)
                    .last("limit 1");
            OrderDiscount orderDiscount = orderDiscountDao.selectOne(lambdaQueryWrapper);

            if (Objects.nonNull(orderDiscount)) {
                orderDiscounts.add(orderDiscount);
            }
        }
        log.debug("[叠加优惠] 获取优惠信息 orderDiscounts {}", JsonUtils.toString(orderDiscounts));
        ParkDiscountUsercharge parkDiscountUsercharge = parkDiscountUserchargeService.getParkDiscountUserchargeByParkId(parkId);
        // Defaults for a park without its own settings. Only UserMultipleTimes is read in this
        // method, and its default of 2 means the already-used check below never returns early.
        if (Objects.isNull(parkDiscountUsercharge)) {
            parkDiscountUsercharge = new ParkDiscountUsercharge();
            parkDiscountUsercharge.setParkId(parkId);
            parkDiscountUsercharge.setPlateGetCoupons(1);
            parkDiscountUsercharge.setSupportStackeUsage(2);
            parkDiscountUsercharge.setThirdpartyStackeUsage(1);
            parkDiscountUsercharge.setUserMultipleTimes(2);
        }

        // Discounts already used on this order, matched by status 1 and from 1.
        List<OrderDiscount> orderDiscountsUsed = orderDiscountDao.selectList(Wrappers.lambdaQuery(OrderDiscount.class)
                .eq(OrderDiscount::getOrderNum, orderInfo.getOrderNum())
                .eq(OrderDiscount::getStatus, 1)
                .eq(OrderDiscount::getFrom, 1));
        //订单已经使用过不能使用
        if (parkDiscountUsercharge.getUserMultipleTimes() == 1 && CollectionUtils.isNotEmpty(orderDiscountsUsed)) {
            log.info("[订单已经使用过优惠不能继续使用] orderNum {}", orderInfo.getOrderNum());
            return unPayPrice;
        } else {
            // Passes the current unpaid amount and the original thisFee separately, so
            // DiscountOverHandle sees both the VIP-reduced and the full fee.
            DiscountOverHandle.DiscountInfo discount = discountOverHandle.getDiscount(feeParamHolder, parkChargeconfig,
                    orderInfo, orderSumFeeDto,
                    parkDiscountUsercharge, orderDiscounts, queryOrderFeeResponse.getParkTime(), BigDecimal.valueOf(unPayPrice),
                    BigDecimal.valueOf(thisFee), Boolean.FALSE);
            BigDecimal discountPrice = discount.getDiscountPrice();

            // Clamped at 0: a discount of 8 against 5 unpaid leaves 0, not -3.
            unPayPrice = unPayPrice - discountPrice.floatValue();
            if (unPayPrice < 0) {
                unPayPrice = 0;
            }
            // Records the chosen discount numbers, comma-joined, under a park and order key.
            if (CollectionUtils.isNotEmpty(discount.getDiscountNos())) {
                redisUtils.set(RedisDiscountKeyConstant.DISCOUNT_USE_PRE + parkId + ":" + orderInfo.getOrderNum()
                        , StrUtil.join(",", discount.getDiscountNos())
                        , 60 * 60 * 24L);
            }

            log.info("[优惠券-标准优惠] 车牌号[{}], 优惠[{}],优惠之后[{}]", orderInfo.getPlateNum(), discountPrice, unPayPrice);
            if (discount.getMerchantDiscountPrice() != null) {
                // Formatting happens while holding the lock on the shared FORMAT object, so
                // concurrent requests do not use it at the same time.
                synchronized (FORMAT) {
                    queryOrderFeeResponse.setMerchantDiscountPrice(FORMAT.format(discount.getMerchantDiscountPrice()));
                }
                redisUtils.hPut(RedisDiscountKeyConstant.PAY_DISCOUNT_PRE + parkId + ":" + orderInfo.getOrderNum()
                        , OrderPayDiscount.DiscountSourceEnum.MERCHANT_COUPONS.getDesc()
                        , discount.getMerchantCouponsInfo()
                        , 60 * 60 * 24L);
            }
            // Same handling as the merchant branch, for third-party coupons under their own hash
            // field.
            if (discount.getThirdDiscountPrice() != null) {
                synchronized (FORMAT) {
                    queryOrderFeeResponse.setThirdDiscountPrice(FORMAT.format(discount.getThirdDiscountPrice()));
                }
                redisUtils.hPut(RedisDiscountKeyConstant.PAY_DISCOUNT_PRE + parkId + ":" + orderInfo.getOrderNum()
                        , OrderPayDiscount.DiscountSourceEnum.THIRD_COUPONS.getDesc()
                        , discount.getThirdCouponsInfo()
                        , 60 * 60 * 24L);
            }

        }
        return unPayPrice;
    }

    /**
     * Returns the amount left after the VIP reduction, never below 0. The type checks are separate
     * ifs, so when more than one matches, the last match sets vipDiscount. Example with the rate
     * type: amount 8 on thisFee 20 gives 20 - 20*8*0.1 = 4 off after rounding to two places,
     * leaving 16.
     */
    private float vipDiscountHandle(FeeParamHolder feeParamHolder, Long parkId, OrderSumFeeDto orderSumFeeDto, VipType vipType,
                                    float thisFee, Integer billId, OrderInfo orderInfo) {
        // No VIP type means no reduction, so the unpaid amount is the whole fee.
        if (vipType == null) return thisFee;

        float vipDiscount = 0;
        Integer type = vipType.getType();
        if (DiscountTypeEnum.全免.getType().equals(type)) {
            vipDiscount = thisFee;
        }
        if (DiscountTypeEnum.减免金额.getType().equals(type)) {
            vipDiscount = NumberUtils.toFloat(vipType.getAmount());
        }
        if (DiscountTypeEnum.减免时间.getType().equals(type)) {
            // A non-positive minute count leaves vipDiscount at 0.
            int vipMinutesDiscount = NumberUtils.toInt(vipType.getAmount());
            if (vipMinutesDiscount > 0) {
                // The reduction is thisFee minus what chargeFee returns for the same start and end
                // time with the VIP minutes and the holder's cs and free-time settings.
                vipDiscount = thisFee - chargeFee(
                        feeParamHolder,
                        parkId,
                        billId,
                        feeParamHolder.getStartTime().intValue(),
                        feeParamHolder.getEndTime().intValue(),
                        vipMinutesDiscount,
                        (orderSumFeeDto != null),
                        orderInfo.getCarType(),
                        feeParamHolder.isCsMonthCarFee(),
                        feeParamHolder.getCsFeeType(),
                        feeParamHolder.getCsStartTime(),
                        feeParamHolder.getCsEndTime(),
                        feeParamHolder.getCsSwitchTime(),
                        feeParamHolder.isUseFreetime()
                );
            }
        }
        if (DiscountTypeEnum.折扣.getType().equals(type)) {
            float vipRateNum = NumberUtils.toFloat(vipType.getAmount());
            vipDiscount = BigDecimal.valueOf(thisFee)
                    .subtract(BigDecimal.valueOf(thisFee).multiply(BigDecimal.valueOf(vipRateNum)).multiply(BigDecimal.valueOf(0.1F)))
                    .setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        }
        // A fixed amount above the fee, such as 15 off a fee of 10, gives a negative result, which
        // is clamped to 0.
        float unPayPrice = thisFee - vipDiscount;
        if (unPayPrice < 0) unPayPrice = 0;

        log.info("[VIP车辆计费优惠] 车牌号[{}], 优惠[{}],优惠之后[{}]", orderInfo.getPlateNum(), vipDiscount, unPayPrice);
        return unPayPrice;
    }

}
