package com.ellerix.fee.domain.batchrenew.dto;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/** Stand-in for the fee service's preview month renew total data. */
@Data
public class PreviewMonthRenewTotalDto implements Serializable {
    private Long total;
    private Integer totalPage;
    private BigDecimal sumRenewPrice;
    private List<PreviewMonthRenewRecordDto> rows;
}
