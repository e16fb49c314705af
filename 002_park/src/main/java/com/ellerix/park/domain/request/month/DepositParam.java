/*
 * Combines a record id, audit fields and paging defaults of 1 and 10.
 */
package com.ellerix.park.domain.request.month;

import lombok.Data;

import java.io.Serializable;

/**
 * 月卡押金与退还记录的查询及审核参数
 */
@Data
public class DepositParam implements Serializable {

    /**
     * A Long, whereas DepositOperateParam holds its id as an Integer.
     */
    private Long id;

    private Integer auditResult;

    private String auditReason;

    private Integer pageNo = 1;

    private Integer pageSize = 10;
}
