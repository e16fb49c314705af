package com.ellerix.fee.domain.batchrenew.dto;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the fee service's month plate num regions data. */
@Data
public class MonthPlateNumRegionsDto implements Serializable {
    private Long groupId;
    private Long monthId;
    private Long parkId;
    private List<Long> monthIds;
    private Integer cardStatus;
    private String plateNum;
    private String regionNames;
}
