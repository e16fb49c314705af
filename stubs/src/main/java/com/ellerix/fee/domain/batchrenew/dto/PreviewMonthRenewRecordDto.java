package com.ellerix.fee.domain.batchrenew.dto;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

/** Stand-in for the fee service's preview month renew record data. */
@Data
public class PreviewMonthRenewRecordDto implements Serializable {
    private Long monthId;
    private String plateNum;
    private String cardOwner;
    private BigDecimal renewalAmount;
    private BigDecimal paymoney;
    private String currEndTime;
    private String afterEndTime;
}
