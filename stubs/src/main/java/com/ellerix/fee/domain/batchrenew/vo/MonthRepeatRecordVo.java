package com.ellerix.fee.domain.batchrenew.vo;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the fee service's month repeat record request. */
@Data
public class MonthRepeatRecordVo implements Serializable {
    private Long parkId;
    private List<Long> monthIds;
    private Integer pageNo;
    private Integer pageSize;
}
