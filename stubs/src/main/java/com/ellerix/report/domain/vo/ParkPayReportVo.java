package com.ellerix.report.domain.vo;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

/** Stand-in for the report service's park payment total row. */
@Data
public class ParkPayReportVo implements Serializable {
    private Long parkId;
    private String payDate;
    private BigDecimal paidPrice;
}
