package com.ellerix.fee.domain.batchrenew.vo;

import lombok.Data;

import java.io.Serializable;
import java.time.LocalDate;

/** Stand-in for the fee service's calculate month renew price request. */
@Data
public class CalculateMonthRenewPriceVo implements Serializable {
    private String taskId;
    private Integer renewMethod;
    private LocalDate endDate;
    private Long productId;
}
