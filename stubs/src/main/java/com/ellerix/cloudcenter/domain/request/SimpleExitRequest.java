package com.ellerix.cloudcenter.domain.request;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's simplified order exit request. */
@Data
public class SimpleExitRequest implements Serializable {
    private Long parkId;
    private String orderId;
    private String orderNum;
    private String channelId;
    private String plateNum;
    private Integer type;
    private Integer carType;
    private Long exitTime;
    private String exitImage;
    private Integer reliability;
    private Integer isExceptionExit;
    private Integer exceptionReason;
    private String totalAmount;
    private String paidAmount;
    private String discountAmount;
    private Integer payWay;
}
