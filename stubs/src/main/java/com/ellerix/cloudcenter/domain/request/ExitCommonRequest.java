package com.ellerix.cloudcenter.domain.request;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's base of the exit and complete-order reports. */
@Data
public class ExitCommonRequest implements Serializable {
    private Long parkId;

    @Data
    public static class DiscountInfo implements Serializable {
        private String discountNo;
        private String discountNumber;
    }

    @Data
    public static class PaidInfo implements Serializable {
        private String tradeNo;
        private Integer payWay;
        private Integer payChannel;
        private Long payTime;
        private String totalAmount;
        private String paidAmount;
        private String discountAmount;
    }
}
