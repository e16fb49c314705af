package com.ellerix.cloudcenter.domain.request.p2c;

import com.ellerix.common.annotation.NotNull;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's complete offline order reported by a camera. */
@Data
public class CompleteOrderRequest implements Serializable {
    private Long parkId;
    private String parkCode;
    private String inandoutCode;
    private String inandoutName;
    private String orderNum;
    @NotNull
    private String plateNum;
    private Integer type;
    private Integer carType;
    private Long enterTime;
    @NotNull
    private Long exitTime;
    private Integer paidAmountFen;
    private Integer discountAmountFen;
    private String totalAmount;
    private String paidAmount;
    private String discountAmount;
    private String exitMaxImage;
    private String exitSmallImage;
    private boolean exception;
}
