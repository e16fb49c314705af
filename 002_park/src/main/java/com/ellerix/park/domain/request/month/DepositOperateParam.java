/*
 * Carries the record id, an audit result and a reason for one audit decision.
 */
package com.ellerix.park.domain.request.month;

import lombok.Data;

import java.io.Serializable;

/**
 * 月卡押金退还申请的审核参数
 */
@Data
public class DepositOperateParam implements Serializable {

    /**
     * 押金操作记录id
     */
    private Integer id;

    /**
     * 审核结果 0拒绝
     */
    private Integer auditResult;

    /**
     * Free text sent with the audit result.
     */
    private String auditReason;
}
