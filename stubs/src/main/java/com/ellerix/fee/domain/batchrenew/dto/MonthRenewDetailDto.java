package com.ellerix.fee.domain.batchrenew.dto;

import lombok.Data;

import java.io.Serializable;
import java.time.LocalDate;
import java.math.BigDecimal;
import java.util.List;

/** Stand-in for the fee service's month renew detail data. */
@Data
public class MonthRenewDetailDto implements Serializable {
    private Long monthId;
    private Long parkId;
    private List<Long> monthIds;
    private Integer cardStatus;
    private Long groupId;
    private String plateNum;
    private String cardOwner;
    private BigDecimal renewalAmount;
    private LocalDate afterStartTime;
    private LocalDate afterEndTime;
    private LocalDate startTime;
    private LocalDate endTime;
    private BigDecimal payMoney;
    private Long productId;
    private Long originalProductId;
    private Integer renewDays;
    private BigDecimal dailyFee;
    private BigDecimal productMoney;
}
