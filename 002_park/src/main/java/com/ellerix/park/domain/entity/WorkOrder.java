/*
 * Maps ice_work_order rows with a code, park, type, priority, status, two user ids and a creation
 * Date. WorkOrderPageVo extends this class, so any field added here also appears in that list
 * item.
 */
package com.ellerix.park.domain.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 停车场工单
 */
@Data
@TableName("ice_work_order")
public class WorkOrder implements Serializable {

    @TableId(type = IdType.AUTO)
    private Long id;

    private String code;

    private Long parkId;

    private Integer type;

    private Integer priority;

    private Integer status;

    private Long userId;

    private Long csUserId;

    private Date createTime;
}
