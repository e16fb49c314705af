package com.ellerix.order.domain.entity;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/** Stand-in for the order service's discount breakdown of a payment, cached per order by source. */
public class OrderPayDiscount implements Serializable {

    /** Hash keys of the discount sources. */
    public enum DiscountSourceEnum {
        MERCHANT_COUPONS("merchantCoupons"),
        THIRD_COUPONS("thirdCoupons"),
        VIP_COUPONS("vipCoupons");

        private final String desc;

        DiscountSourceEnum(String desc) {
            this.desc = desc;
        }

        public String getDesc() {
            return desc;
        }
    }

    /** Merchant (platform, from 1) coupons; ids, types and names comma-joined. */
    @Data
    public static class MerchantCouponsInfo implements Serializable {
        private String merchantId;
        private String discountType;
        private String discountName;
        private BigDecimal discountPrice;

        public void addMerchantId(Object value) {
            merchantId = join(merchantId, value);
        }

        public void addDiscountType(Object value) {
            discountType = join(discountType, value);
        }

        public void addDiscountName(Object value) {
            discountName = join(discountName, value);
        }
    }

    /** Third-party (from 2) coupons; ids, types and names comma-joined. */
    @Data
    public static class ThirdCouponsInfo implements Serializable {
        private String thirdId;
        private String discountType;
        private String discountName;
        private BigDecimal discountPrice;

        public void addThirdId(Object value) {
            thirdId = join(thirdId, value);
        }

        public void addDiscountType(Object value) {
            discountType = join(discountType, value);
        }

        public void addDiscountName(Object value) {
            discountName = join(discountName, value);
        }
    }

    /** VIP discount; type ids and types comma-joined. */
    @Data
    public static class VipCouponsInfo implements Serializable {
        private String typeId;
        private String discountType;
        private BigDecimal discountPrice;

        public void addTypeId(Object value) {
            typeId = join(typeId, value);
        }

        public void addDiscountType(Object value) {
            discountType = join(discountType, value);
        }
    }

    public static MerchantCouponsInfo getMerchantCouponsInfo(List<OrderDiscount> orderDiscounts, BigDecimal discountPrice) {
        MerchantCouponsInfo info = new MerchantCouponsInfo();
        if (orderDiscounts != null) {
            for (OrderDiscount discount : orderDiscounts) {
                if (discount.getFrom() != null && discount.getFrom() == 1) {
                    info.addMerchantId(discount.getMerchantId());
                    info.addDiscountType(discount.getType());
                    info.addDiscountName(discount.getDiscountName());
                }
            }
        }
        info.setDiscountPrice(discountPrice);
        return info;
    }

    public static ThirdCouponsInfo getThirdCouponsInfo(List<OrderDiscount> orderDiscounts, BigDecimal discountPrice) {
        ThirdCouponsInfo info = new ThirdCouponsInfo();
        if (orderDiscounts != null) {
            for (OrderDiscount discount : orderDiscounts) {
                if (discount.getFrom() != null && discount.getFrom() == 2) {
                    info.addThirdId(discount.getThirdId());
                    info.addDiscountType(discount.getType());
                    info.addDiscountName(discount.getDiscountName());
                }
            }
        }
        info.setDiscountPrice(discountPrice);
        return info;
    }

    private static String join(String current, Object value) {
        if (value == null) {
            return current;
        }
        return current == null || current.isEmpty() ? String.valueOf(value) : current + "," + value;
    }
}
