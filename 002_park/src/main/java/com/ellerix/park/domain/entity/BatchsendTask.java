/*
 * Maps one ice_batchsend_task row: a batch push for a park, with the service types and channel ids
 * kept as strings, a status and the operator.
 */
package com.ellerix.park.domain.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 批量下发任务
 */
@Data
@TableName("ice_batchsend_task")
public class BatchsendTask implements Serializable {

    /**
     * The database generates this key on insert.
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    private String taskId;

    private Long parkId;

    private String serviceTypes;

    private String channelIds;

    private Integer status;

    private String operAccount;

    private Date createTime;

    private Date updateTime;
}
