/*
 * Computes the final fee-query response for an order that has both an outer-area and an inner-area
 * charge, as one handler in a fee-query chain entered through queryFee. queryFeeObject first folds
 * the inner area's unpaid and discount amounts into the outer response. It then applies coupons
 * through couponHandle, which reads order discounts from the database and delegates the amount to
 * DiscountOverHandle. Any coupon amount beyond the outer area's total is moved onto the inner
 * response, which is cached in Redis under "sub:" plus the order number. The unpaid amount is then
 * lowered to the maximum-fee cap when it exceeds it, and set to an approved authorised price, both
 * through updateUnpayPrice, before the status is recomputed.
 */
package com.ellerix.park.service.queryfee.multipleareachain;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.google.common.collect.Lists;
import com.ellerix.basics.domain.entity.park.ParkChargeconfig;
import com.ellerix.cloudcenter.domain.charge.dto.OrderSumFeeDto;
import com.ellerix.cloudcenter.domain.discount.ParkDiscountUsercharge;
import com.ellerix.cloudcenter.domain.response.QueryOrderFeeResponse;
import com.ellerix.common.utils.JsonUtils;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.fee.dao.merchant.DiscountDayDao;
import com.ellerix.fee.domain.entity.merchant.DiscountDay;
import com.ellerix.order.dao.OrderAuthDao;
import com.ellerix.order.dao.OrderDiscountDao;
import com.ellerix.order.domain.entity.OrderAuthInfo;
import com.ellerix.order.domain.entity.OrderDiscount;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.park.domain.constant.RedisDiscountKeyConstant;
import com.ellerix.park.service.discount.ParkDiscountUserchargeService;
import com.ellerix.park.service.queryfee.DiscountOverHandle;
import com.ellerix.park.service.queryfee.MultipleAreaFeeParamHolder;
import com.ellerix.park.service.queryfee.MultipleAreaQueryFeeChainAbstract;
import com.ellerix.third.utils.RedisUtils;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class TotalFeeHandleChain extends MultipleAreaQueryFeeChainAbstract {

    @Autowired
    private DiscountDayDao discountDayDao;
    @Autowired
    private OrderDiscountDao orderDiscountDao;
    @Autowired
    private DiscountOverHandle discountOverHandle;

    /**
     * Status argument passed to orderDiscountDao.selectByOrderNum when couponHandle loads the
     * order's discounts; discounts already used are queried separately with status 1.
     */
    private final static Integer STATUS = 0;

    @Autowired
    private ParkDiscountUserchargeService parkDiscountUserchargeService;


    @Autowired
    private OrderAuthDao orderAuthDao;
    @Autowired
    private RedisUtils redisUtils;


    /**
     * Entry point of this chain handler; all work is done in queryFeeObject, which changes and
     * returns the outer response held by feeParamHolder.
     */
    @Override
    public QueryOrderFeeResponse queryFee(MultipleAreaFeeParamHolder feeParamHolder) {
        return queryFeeObject(feeParamHolder);
    }

    /**
     * 合并内场和外场金额，计算优惠券，并按最大收费和授权金额修正待缴费
     */
    public QueryOrderFeeResponse queryFeeObject(MultipleAreaFeeParamHolder feeParamHolder) {
        BigDecimal surplusfee = feeParamHolder.getSurplusfee();
        QueryOrderFeeResponse queryOrderFeeResponse = feeParamHolder.getQueryOrderFeeResponse();
        QueryOrderFeeResponse innerOrderFeeResponse = feeParamHolder.getInnerQueryOrderFeeResponse();

        // Inner-area merging happens only when the inner response exists and carries an unpaid
        // price; otherwise the outer response's amounts are used as they are.
        boolean hasInnerFee = innerOrderFeeResponse != null && innerOrderFeeResponse.getUnpayPrice() != null;

        // Set by the inner merge, the cap or the authorisation so that the status is recomputed at
        // the end; a coupon on its own does not set it.
        boolean isResetStatus = false;

        if (hasInnerFee) {
            //1.重新设置总金额
            BigDecimal allDiscountPrice = new BigDecimal(innerOrderFeeResponse.getDiscountPrice()).add(new BigDecimal(queryOrderFeeResponse.getDiscountPrice()));
            BigDecimal allUnPayPrice = new BigDecimal(innerOrderFeeResponse.getUnpayPrice()).add(new BigDecimal(queryOrderFeeResponse.getUnpayPrice()));
            // The total is rebuilt as combined discount plus combined unpaid plus the outer paid
            // and discount amounts; e.g. discounts 5 and 3, unpaid 10 and 20, paid 2 and
            // discountAmount 0 give 40. The formatting here holds the FORMAT lock.
            synchronized (FORMAT) {
                queryOrderFeeResponse.setUnpayPrice(FORMAT.format(allUnPayPrice));
                queryOrderFeeResponse.setDiscountPrice(FORMAT.format(allDiscountPrice));
                queryOrderFeeResponse.setTotalAmount(FORMAT.format(allDiscountPrice.add(allUnPayPrice).add(new BigDecimal(queryOrderFeeResponse.getPaidAmount())).add(new BigDecimal(queryOrderFeeResponse.getDiscountAmount()))));
            }
            // The inner flag is raised only for a positive inner unpaid amount; an inner response
            // with zero unpaid still has its figures merged.
            if (NumberUtils.parseFloat(innerOrderFeeResponse.getUnpayPrice()) > 0) {
                queryOrderFeeResponse.setHasInnerAreaFee(true);
            }
            isResetStatus = true;
        }

        // thisFee and unPayPrice start from the same merged unpaid amount; couponHandle computes
        // its result from thisFee.
        float thisFee = Float.parseFloat(queryOrderFeeResponse.getUnpayPrice());

        // 2.优惠券
        float totalAmount = Float.parseFloat(queryOrderFeeResponse.getTotalAmount());
        Float unPayPrice = Float.parseFloat(queryOrderFeeResponse.getUnpayPrice());

        /** 原始待缴费 */
        float sourceUnpayPrice = unPayPrice;
        unPayPrice = couponHandle(feeParamHolder, feeParamHolder.getPark().getId(), feeParamHolder.getOrderSumFeeDto(), thisFee, feeParamHolder.getParkChargeConfig(), feeParamHolder.getOrderInfo(), unPayPrice);

        /** 是否发生金额修改*/
        boolean hasCoupon = sourceUnpayPrice != unPayPrice;
        // A coupon is detected only by comparing the floats before and after couponHandle. The
        // difference is added to the discount price rounded half-up to two decimals; e.g. discount
        // 3.00 with unpaid 30 reduced to 22.5 gives discount 10.50.
        if (hasCoupon) {
            /** 扣减值 */
            float substractValue = sourceUnpayPrice - unPayPrice;
            BigDecimal addDiscountPrice = new BigDecimal(queryOrderFeeResponse.getDiscountPrice())
                    .add(new BigDecimal(substractValue)).setScale(2, BigDecimal.ROUND_HALF_UP);
            queryOrderFeeResponse.setDiscountPrice(addDiscountPrice.toString());
            queryOrderFeeResponse.setUnpayPrice(FORMAT.format(unPayPrice));
        }

        // 所有的优惠券金额
        Float allDiscountPrice = Float.parseFloat(queryOrderFeeResponse.getDiscountPrice());
        // 所有的总金额
        Float totalAmountPrice = Float.parseFloat(queryOrderFeeResponse.getTotalAmount());

        // innerOrderFeeResponse 用作存储内场费用
        if (innerOrderFeeResponse == null) {
            // A blank inner response is created when none exists, so the split below and the Redis
            // entry always have an object; its unset amounts are read through
            // NumberUtils.parseFloat.
            innerOrderFeeResponse = new QueryOrderFeeResponse();
        }
        // 小场总金额
        Float innerTotalPrice = NumberUtils.parseFloat(innerOrderFeeResponse.getTotalAmount());
        //大场的总金额
        Float outTotalPrice = totalAmountPrice - innerTotalPrice;

        log.debug("[叠加优惠-小场修改] alldiscountPrice {} outTotalPrice {} innerTotalPrice {}",allDiscountPrice,outTotalPrice,innerTotalPrice);

        // 3. 优惠券处理,优惠券抵扣的金额,不能超过大场的费用
        // 所有的优惠金额 大于 外场金额 说明 外场费用 被减为0 了
        if (hasCoupon && allDiscountPrice >= outTotalPrice) {
            // 优惠券抵扣金额,如果超过了外场费用, 就给到内场处理 超出外场的金额
            Float innerDiscountPrice = allDiscountPrice - outTotalPrice;
            // 超出优惠金额 超过内场总金额了, 直接给内场所有的费用
            if (innerDiscountPrice > innerTotalPrice) {
                // Caps the inner share at the inner total. Example: total 30 and inner total 10
                // give outer 20; a discount of 25 gives inner discount 5 and inner unpaid 5, while
                // 40 gives 20, capped to 10, leaving inner unpaid 0.
                innerDiscountPrice = innerTotalPrice;
            }
            // 内场剩余需要缴费的金额
            Float innerUnPaidPrice = innerTotalPrice - innerDiscountPrice;
            // Only the inner copy changes here; the outer response already carries the full
            // discount and the reduced unpaid amount.
            innerOrderFeeResponse.setDiscountPrice(FORMAT.format(innerDiscountPrice));
            innerOrderFeeResponse.setUnpayPrice(FORMAT.format(innerUnPaidPrice));
        }

        log.debug("[叠加优惠-小场修改] innerOrderFeeResponse {} ", innerOrderFeeResponse);

        log.debug("[叠加优惠-小场修改] queryFee {} inner {}", queryOrderFeeResponse, innerOrderFeeResponse);

        // Stores the inner response, changed or not, for one day under "sub:" plus the order
        // number; updateUnpayPrice overwrites the same key if it later lowers the inner amount.
        redisUtils.set("sub:" + queryOrderFeeResponse.getOrderNum(), innerOrderFeeResponse, 1L, TimeUnit.DAYS);

        // 查询订单金额修复
        String unpayPrice = queryOrderFeeResponse.getUnpayPrice();
        float unpayPriceValue = Float.parseFloat(unpayPrice);
        // surplusfee acts as a maximum charge: when the unpaid amount exceeds it, the unpaid
        // amount is lowered to it and the totals are adjusted. A null surplusfee skips this step.
        if (surplusfee != null && unpayPriceValue > surplusfee.floatValue()) {
            isResetStatus = true;
            updateUnpayPrice(queryOrderFeeResponse, innerOrderFeeResponse, unpayPriceValue, surplusfee.floatValue());
            log.info("[查费-修改费用模块] 最大收费逻辑处理后待缴费[{}]", queryOrderFeeResponse.getUnpayPrice());
        }

        // Looks up the order's authorisation record with 1 as the second argument; only a record
        // whose authStatus is 1 replaces the unpaid amount with its upPrice.
        OrderAuthInfo orderAuthInfo = orderAuthDao.selectByOrderNum(queryOrderFeeResponse.getOrderNum(), 1);
        //再进行一次授权修改金额
        if (orderAuthInfo != null && orderAuthInfo.getAuthStatus().equals(1)) {
            isResetStatus = true;
            // The difference is measured from the current unpaid amount, which already holds the
            // capped value when the cap above applied.
            updateUnpayPrice(queryOrderFeeResponse, innerOrderFeeResponse, Float.parseFloat(queryOrderFeeResponse.getUnpayPrice()), NumberUtils.toFloat(orderAuthInfo.getUpPrice()));
            log.info("[查费-修改费用模块]订单号[{}]有授权过修改金额, before[{}], after[{}]",
                    queryOrderFeeResponse.getOrderNum(),
                    queryOrderFeeResponse.getUnpayPrice(),
                    orderAuthInfo.getUpPrice());
        }

        // getFeeStatus from the parent class derives the status from the final paid, unpaid,
        // discount, discount-amount and total figures; when nothing set the flag, the response
        // keeps the status it already had.
        if (isResetStatus){
            totalAmount = NumberUtils.toFloat(queryOrderFeeResponse.getTotalAmount());
            Float paidAmount = Float.parseFloat(queryOrderFeeResponse.getPaidAmount());
            Float discountAmount = Float.parseFloat(queryOrderFeeResponse.getDiscountAmount());
            Float finallyUnPayPrice = Float.parseFloat(queryOrderFeeResponse.getUnpayPrice());
            Float discountPrice = Float.parseFloat(queryOrderFeeResponse.getDiscountPrice());
            Integer status = getFeeStatus(paidAmount, finallyUnPayPrice,discountPrice, discountAmount, totalAmount);
            queryOrderFeeResponse.setStatus(status);
        }
        return queryOrderFeeResponse;
    }

    /**
     * 优惠券判断
     */
    private float couponHandle(MultipleAreaFeeParamHolder feeParamHolder,
                               Long parkId,
                               OrderSumFeeDto orderSumFeeDto,
                               float thisFee,
                               ParkChargeconfig parkChargeconfig,
                               OrderInfo orderInfo,
                               float unPayPrice) {
        log.debug("[叠加优惠-优惠计算开始] parkChargeconfig {},orderInfo {}", parkChargeconfig, orderInfo);
        //没有待缴费不需要进行优惠计算
        if (unPayPrice <= 0.0f) {
            // With nothing to pay, zero is returned without touching discounts or Redis, so a
            // negative amount also comes back as zero.
            return 0.0f;
        }

        List<OrderDiscount> orderDiscounts;
        // 1.开始处理优惠信息
        orderDiscounts = orderDiscountDao.selectByOrderNum(orderInfo.getOrderNum(), STATUS);
        // When the order has no discounts with status STATUS, the plate's latest day discount for
        // this park is looked up. If it has not yet ended, the first non-deleted order discount
        // with that discount number is used. Without such a day discount the amount is returned
        // unchanged. A valid day discount with no matching order discount continues with an empty
        // list.
        if (CollectionUtils.isEmpty(orderDiscounts)) {
            orderDiscounts = Lists.newArrayList();
            log.debug("[叠加优惠] 暂无优惠信息 orderNum {}", orderInfo.getOrderNum());
            DiscountDay discountDay = discountDayDao.selectLastByPlateNum(orderInfo.getPlateNum(), parkId);
            if (discountDay != null && discountDay.getEndTime().getTime() >= System.currentTimeMillis()) {
                //查询已经垫付的优惠信息
                OrderDiscount orderDiscount = orderDiscountDao.selectOne(Wrappers.lambdaQuery(OrderDiscount.class).eq(OrderDiscount::getDiscountNo, discountDay.getDiscountNo())
                        .eq(OrderDiscount::getDelFlag, 0).last("limit 1"));
                if (Objects.nonNull(orderDiscount)) {
                    orderDiscounts.add(orderDiscount);
                }
            } else {
                return unPayPrice;
            }
        }

        log.debug("[叠加优惠] 获取优惠信息 orderDiscounts {}", JsonUtils.toString(orderDiscounts));
        ParkDiscountUsercharge parkDiscountUsercharge =
                parkDiscountUserchargeService.getParkDiscountUserchargeByParkId(parkId);
        if (Objects.isNull(parkDiscountUsercharge)) {
            // Parks without their own settings get defaults: plate coupons 1, merchant stacking 2,
            // third-party stacking 1 and multiple use 2, so the single-use check below does not
            // apply to them.
            parkDiscountUsercharge = new ParkDiscountUsercharge();
            parkDiscountUsercharge.setParkId(parkId);
            parkDiscountUsercharge.setPlateGetCoupons(1);
            //默认商户优惠券可以和第三方叠加
            parkDiscountUsercharge.setSupportStackeUsage(2);
            parkDiscountUsercharge.setThirdpartyStackeUsage(1);
            parkDiscountUsercharge.setUserMultipleTimes(2);
        }

        // Discounts already used on this order are rows with status 1 and from 1; when
        // userMultipleTimes is 1, any such row stops further discounts.
        List<OrderDiscount> orderDiscountsUsed = orderDiscountDao.selectList(Wrappers.lambdaQuery(OrderDiscount.class)
                .eq(OrderDiscount::getOrderNum, orderInfo.getOrderNum())
                .eq(OrderDiscount::getStatus, 1)
                .eq(OrderDiscount::getFrom, 1));
        //如果订单只能使用一次优惠并且已经使用过
        if (parkDiscountUsercharge.getUserMultipleTimes().intValue() == 1 && CollectionUtils.isNotEmpty(orderDiscountsUsed)) {
            log.info("[订单已经使用过优惠不能继续使用] orderNum {}",orderInfo.getOrderNum());
            return unPayPrice;
        }

        // DiscountOverHandle works out the discount from the park settings, parking time and
        // candidate discounts, given both the current unpaid amount and thisFee.
        DiscountOverHandle.DiscountInfo discount = discountOverHandle.getDiscount(feeParamHolder, parkChargeconfig, orderInfo, orderSumFeeDto,
                parkDiscountUsercharge, orderDiscounts, feeParamHolder.getParkTime(), BigDecimal.valueOf(unPayPrice), BigDecimal.valueOf(thisFee), Boolean.TRUE);

        BigDecimal discountPrice = discount.getDiscountPrice();
        // The result is taken from thisFee, not the incoming unPayPrice, and floored at zero; e.g.
        // thisFee 20 with a discount of 25 gives 0.
        unPayPrice = thisFee - discountPrice.floatValue();
        if (unPayPrice < 0) {
            unPayPrice = 0.0f;
        }
        // Discount numbers are saved comma-joined under the DISCOUNT_USE_PRE key for this park and
        // order, with an expiry argument of 24*60*60, and only when the result lists any.
        if (CollectionUtils.isNotEmpty(discount.getDiscountNos())) {
            redisUtils.set(RedisDiscountKeyConstant.DISCOUNT_USE_PRE + parkId + ":" + orderInfo.getOrderNum(), StrUtil.join(",", discount.getDiscountNos()), 24 * 60 * 60L);
        }

        // Merchant and third-party coupon details go into one PAY_DISCOUNT_PRE hash for the order,
        // under fields "1" and "2", each written only when its price is set.
        if (discount.getMerchantDiscountPrice() != null) {
            redisUtils.hPut(RedisDiscountKeyConstant.PAY_DISCOUNT_PRE + parkId + ":" + orderInfo.getOrderNum(), "1", discount.getMerchantCouponsInfo(), 24 * 60 * 60L);
        }
        if (discount.getThirdDiscountPrice() != null) {
            redisUtils.hPut(RedisDiscountKeyConstant.PAY_DISCOUNT_PRE + parkId + ":" + orderInfo.getOrderNum(), "2", discount.getThirdCouponsInfo(), 24 * 60 * 60L);
        }

        log.info("[优惠券-标准优惠] 车牌号[{}], 优惠[{}],优惠之后[{}]", orderInfo.getPlateNum(), discountPrice, unPayPrice);
        return unPayPrice;
    }



    /**
     * 查询的费用修改
     */
    private void updateUnpayPrice(
            QueryOrderFeeResponse queryOrderFeeResponse,
            QueryOrderFeeResponse innerOrderFeeResponse, float unpayPriceValue, float upPrice) {
        // 直接差价
        float priceDiff = unpayPriceValue - upPrice;
        //修改内场的费用
        if (innerOrderFeeResponse != null && NumberUtils.parseFloat(innerOrderFeeResponse.getUnpayPrice()) > 0) {
            // The inner amount is lowered only when it is positive and above upPrice, and its
            // total drops by the same excess. For example, inner unpaid 40 and total 60 with
            // upPrice 30 become 30 and 50, and the Redis copy is rewritten.
            float innerUnpayPrice = NumberUtils.parseFloat(innerOrderFeeResponse.getUnpayPrice());
            if (innerUnpayPrice > upPrice) {
                float innerTotalAmount = NumberUtils.toFloat(innerOrderFeeResponse.getTotalAmount());
                innerOrderFeeResponse.setUnpayPrice(String.valueOf(upPrice));
                innerOrderFeeResponse.setTotalAmount(String.valueOf(innerTotalAmount - (innerUnpayPrice - upPrice)));
                redisUtils.set("sub:" + queryOrderFeeResponse.getOrderNum(), innerOrderFeeResponse, 1L, TimeUnit.DAYS);
            }
        }
        // The outer total moves by the full difference, so it falls when upPrice is lower and
        // rises when upPrice is higher; e.g. unpaid 50, total 80 and upPrice 30 give total 60 and
        // unpaid 30. The values are written with String.valueOf, not FORMAT.
        float totalAmount = NumberUtils.toFloat(queryOrderFeeResponse.getTotalAmount());
        queryOrderFeeResponse.setTotalAmount(String.valueOf(totalAmount - priceDiff));
        queryOrderFeeResponse.setUnpayPrice(String.valueOf(upPrice));
    }

}
