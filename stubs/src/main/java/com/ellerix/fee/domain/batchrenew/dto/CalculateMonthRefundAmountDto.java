package com.ellerix.fee.domain.batchrenew.dto;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

/** Stand-in for the fee service's calculate month refund amount data. */
@Data
public class CalculateMonthRefundAmountDto implements Serializable {
    private BigDecimal refundAmount;
}
