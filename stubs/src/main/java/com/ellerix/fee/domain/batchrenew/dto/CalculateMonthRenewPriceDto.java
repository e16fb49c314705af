package com.ellerix.fee.domain.batchrenew.dto;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

/** Stand-in for the fee service's calculate month renew price data. */
@Data
public class CalculateMonthRenewPriceDto implements Serializable {
    private BigDecimal sumPrice;
}
