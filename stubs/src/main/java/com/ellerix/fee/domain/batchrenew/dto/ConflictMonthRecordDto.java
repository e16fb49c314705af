package com.ellerix.fee.domain.batchrenew.dto;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the fee service's conflict month record data. */
@Data
public class ConflictMonthRecordDto implements Serializable {
    private Long monthId;
    private String plateNum;
    private String originalStartTime;
    private String originalEndTime;
    private String afterStartTime;
    private String afterEndTime;
    private String card2StartTime;
    private String card2EndTime;
    private Long card2Id;
    private Integer card2Status;
    private String parkName;
    private String conflictStartTime;
    private String conflictEndTime;
}
