package com.ellerix.fee.domain.batchrenew.vo;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the fee service's month refund request. */
@Data
public class MonthRefundVo implements Serializable {
    private Long cardId;
    private String newEndTime;
    private String refundAmount;
    private Integer refundType;
    private Integer refundMethod;
    private String remark;
}
