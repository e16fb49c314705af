package com.ellerix.fee.domain.batchrenew.dto;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

/** Stand-in for the fee service's refund card info data. */
@Data
public class RefundCardInfoDto implements Serializable {
    private Long cardId;
    private String plateNum;
    private String cardOwner;
    private Integer cardStatus;
    private String startTime;
    private String endTime;
    private Long remainDays;
    private Integer originalRouteRefund;
    private BigDecimal refundableAmount;
}
