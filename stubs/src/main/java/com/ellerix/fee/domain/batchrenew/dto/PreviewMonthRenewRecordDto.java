package com.ellerix.fee.domain.batchrenew.dto;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/** Stand-in for the fee service's preview month renew record data. */
@Data
public class PreviewMonthRenewRecordDto implements Serializable {
    private BigDecimal paymoney;
    private Date currEndTime;
    private Date afterEndTime;
}
