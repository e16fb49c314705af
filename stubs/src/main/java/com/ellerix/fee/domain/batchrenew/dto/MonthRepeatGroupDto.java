package com.ellerix.fee.domain.batchrenew.dto;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the fee service's month repeat group data. */
@Data
public class MonthRepeatGroupDto implements Serializable {
    private Long groupId;
    private List<MonthRenewDetailDto> groupRecords;
}
