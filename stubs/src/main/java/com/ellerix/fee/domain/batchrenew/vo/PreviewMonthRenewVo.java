package com.ellerix.fee.domain.batchrenew.vo;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the fee service's preview month renew request. */
@Data
public class PreviewMonthRenewVo implements Serializable {
    private String taskId;
    private String plateNum;
    private String cardOwner;
    private Integer pageNo;
    private Integer pageSize;
}
