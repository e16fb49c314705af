package com.ellerix.fee.domain.batchrenew.dto;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/** Stand-in for the fee service's conflict month record data. */
@Data
public class ConflictMonthRecordDto implements Serializable {
    private Long monthId;
    private String plateNum;
    private Date originalStartTime;
    private Date originalEndTime;
    private Date afterStartTime;
    private Date afterEndTime;
    private Date card2StartTime;
    private Date card2EndTime;
    private Long card2Id;
    private Integer card2Status;
    private String parkName;
    private Date conflictStartTime;
    private Date conflictEndTime;
}
