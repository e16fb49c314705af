package com.ellerix.fee.domain.batchrenew.vo;

import lombok.Data;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.List;

/** Stand-in for the fee service's checked month id request. */
@Data
public class CheckedMonthIdVo implements Serializable {
    private Long parkId;
    private String parkName;
    private Integer xDay;
    private LocalDate expireDate;
    private List<Long> userParkIds;
    private List<Long> excludeMonthIds;
}
