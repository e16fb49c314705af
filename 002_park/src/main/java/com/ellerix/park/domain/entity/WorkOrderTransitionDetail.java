/*
 * Maps one row of ice_work_order_transition_detail through MyBatis-Plus, recording one status
 * change of a work order with the status before and after, the event that caused it, and optional
 * text and picture details.
 */
package com.ellerix.park.domain.entity;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.Date;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName(value = "ice_work_order_transition_detail")
public class WorkOrderTransitionDetail implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Left null before insert; the database assigns it by auto-increment.
     */
    @TableId(value="id", type= IdType.AUTO)
    private Long id;
    private Long workOrderId;
    private Integer preStatus;  //前置状态
    private Integer currentStatus;  //当前状态
    private Integer eventAction;  //事件动作
    private String operator;
    private String cancelReason;
    private String textDesc;
    private String pictureDesc;
    /**
     * Filled by MyBatis-Plus automatic fill on insert only.
     */
    @TableField(fill = FieldFill.INSERT)
    private Date createTime;
    /**
     * Filled only on update, so a freshly inserted row has none unless it is set by hand.
     */
    @TableField(fill = FieldFill.UPDATE)
    private Date updateTime;
}
