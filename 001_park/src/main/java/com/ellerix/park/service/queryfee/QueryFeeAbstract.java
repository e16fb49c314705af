/*
 * Maps an order's paid, unpaid, discount and total amounts to a numeric fee status code. It
 * overrides getFeeStatus from BaseQueryFeeTools and logs its five inputs first, and the class is
 * marked deprecated.
 */
package com.ellerix.park.service.queryfee;

import com.ellerix.park.service.queryfee.impl.BaseQueryFeeTools;

import lombok.extern.slf4j.Slf4j;

@Slf4j
@Deprecated
public abstract class QueryFeeAbstract extends BaseQueryFeeTools {

    /**
     * Branches are tested in order and the first match wins. Comparisons unbox the Float
     * arguments, so a null argument throws. Example: total 10, paid 4, discountAmount 0 and
     * unPayPrice 6 skip the all-unpaid branch (paid is not 0) and the paid-in-full branch (unpaid
     * is not 0), then return 4.
     */
    @Override
    protected Integer getFeeStatus(Float paidAmount, Float unPayPrice, Float discountPrice, Float discountAmount, Float totalAmount) {
        log.info("判断费用状态参数：{}，{}，{}，{}，{}", paidAmount, unPayPrice, discountPrice, discountAmount, totalAmount);
        // 状态判断
        int status;
        // 订单无费用
        if (totalAmount == 0) {
            // 订单无费用，不用去支付
            status = 1;
        } else if (discountAmount.equals(totalAmount)) {
            // 订单已优惠，不用去支付
            status = 3;
        } else if (((unPayPrice > 0 || discountPrice >= totalAmount)
                && paidAmount == 0 && discountAmount == 0)) {
            // 未使用优惠，所有费用均需要缴费
            status = 2;
        } else if (unPayPrice == 0 && paidAmount > 0) {
            // 已付款，不用去支付
            status = 3;
        } else if (unPayPrice > 0 && (paidAmount > 0 || discountAmount > 0)) {
            // 已付部分费用或使用优惠部分抵扣，需要继续缴费
            status = 4;
        } else if (unPayPrice > 0) {
            // 订单需要缴费
            status = 2;
        } else {
            // 未支付，使用优惠全抵扣，不用支付
            status = 1;
        }
        return status;
    }
}
