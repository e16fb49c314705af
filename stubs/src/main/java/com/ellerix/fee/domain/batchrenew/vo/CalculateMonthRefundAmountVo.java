package com.ellerix.fee.domain.batchrenew.vo;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the fee service's calculate month refund amount request. */
@Data
public class CalculateMonthRefundAmountVo implements Serializable {
    private Long cardId;
    private Integer refundType;
    private String newEndTime;
}
