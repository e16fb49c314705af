/*
 * Maps one row of the ice_month_deposit_operate_record table, which logs an operation on a
 * month-card deposit application. It records the deposit it belongs to, whether card basics or
 * deposit details were touched, the deposit status, the audit outcome and reason, the pay channel,
 * and the times. Lombok generates the accessors, setters that return this for chaining, both
 * constructors and a builder. MyBatis-Plus maps each field to its backtick-quoted column.
 */
package com.ellerix.park.domain.entity.month;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.util.Date;

/**
 * 月卡保证金操作记录表(MonthDepositOperateRecord)实体类
 *
 **/
@Data
@Accessors(chain = true)
@AllArgsConstructor
@NoArgsConstructor
@Builder
@TableName("`ice_month_deposit_operate_record`")
public class MonthDepositOperateRecord implements Serializable {

    /**
     * Fixed serialization version for this Serializable entity, so stored instances stay readable
     * while the fields keep compatible types.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 主键ID
     */
    @TableId("`id`")
    private Integer id;
    /**
     * 月卡保证金申请记录id
     */
    @TableField("`deposit_id`")
    private Integer depositId;
    /**
     * 月卡信息 1-月卡基础信息,  2-保证金信息
     */
    @TableField("`card_opertype`")
    private Integer cardOpertype;
    /**
     * 保证金状态 1-待审核 2-已通过  3-已拒绝 4-正常退款中 5-强制退款并封停中 6-强制退款并封停完成 7-正常退款完成
     */
    @TableField("`deposit_status`")
    private Integer depositStatus;
    /**
     * 保证金打款时间
     */
    @TableField("`deposit_time`")
    private Date depositTime;
    /**
     * 备注，申请原因：xxx
     */
    @TableField("`remark`")
    private String remark;
    /**
     * 审核拒绝原因
     */
    @TableField("`audit_reason`")
    private String auditReason;
    /**
     * 创建时间
     */
    @TableField("`create_time`")
    protected Date createTime;
    /**
     * 审核结果：1-通过 2-拒绝
     */
    @TableField("`audit_result`")
    private Integer auditResult;
    /**
     * 支付渠道：1-微信 2-支付宝 3-银行转账
     */
    @TableField("`pay_channel`")
    private Integer payChannel;
    /**
     * 更新时间
     */
    @TableField("`update_time`")
    protected Date updateTime;
}
