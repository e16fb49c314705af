package com.ellerix.fee.domain.batchrenew.dto;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/** Stand-in for the fee service's refund card info data. */
@Data
public class RefundCardInfoDto implements Serializable {
    private Long cardId;
    private Date startTime;
    private Date endTime;
    private Long remainDays;
    private Integer originalRouteRefund;
    private BigDecimal refundableAmount;
}
