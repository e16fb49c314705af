package com.ellerix.fee.domain.batchrenew.vo;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the fee service's submit month renew request. */
@Data
public class SubmitMonthRenewVo implements Serializable {
    private String taskId;
    private Integer isRemoveConflictRecord;
}
