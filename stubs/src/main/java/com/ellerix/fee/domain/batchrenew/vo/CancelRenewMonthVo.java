package com.ellerix.fee.domain.batchrenew.vo;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the fee service's cancel renew month request. */
@Data
public class CancelRenewMonthVo implements Serializable {
    private String taskId;
    private List<Long> monthIds;
}
