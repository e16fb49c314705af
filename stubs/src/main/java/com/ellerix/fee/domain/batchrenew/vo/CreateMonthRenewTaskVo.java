package com.ellerix.fee.domain.batchrenew.vo;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the fee service's create month renew task request. */
@Data
public class CreateMonthRenewTaskVo implements Serializable {
    private Long parkId;
    private List<Long> monthIds;
}
