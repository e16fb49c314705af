package com.ellerix.park.domain.constant;

/**
 * 折扣计算rediskey
 */
public class RedisDiscountKeyConstant {
    /**
     * These are mutable static fields, so any code can reassign a prefix and change every key
     * built from it afterwards.
     */
    public static String DISCOUNT_USE_PRE ="discount:";  //优惠明细 discount:{orderId}:{origId}:{couponId}:{time}
    public static String PAY_DISCOUNT_PRE ="pay:discount:"; //支付加锁 pay:discount:{orderId}:{origId}

    /**
     * Keyed by orderId appended to the prefix; it shares the "discount:" start with
     * DISCOUNT_USE_PRE.
     */
    public static String CURRENT_CUMULATIVE_FREE_DURATION ="discount:cumulative:current:";//当前累计减免时长 {orderId}
    public static String USED_CUMULATIVE_FREE_DURATION ="discount:cumulative:used:";//减免的 累计优惠名称以及时间 {orderId}
}
