/*
 * Maps one ice_batchsend_task_sub row: one channel and one service type, with the device serial,
 * totals of items, success and failure counts, status and reason.
 */
package com.ellerix.park.domain.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * 批量下发子任务（一个通道、一类下发）
 */
@Data
@TableName("ice_batchsend_task_sub")
public class BatchsendTaskSub implements Serializable {

    /**
     * Integer key generated by the database, unlike the Long key of BatchsendTask.
     */
    @TableId(type = IdType.AUTO)
    private Integer id;

    private String taskId;

    private Long parkId;

    private Long channelId;

    private String channelName;

    private String sn;

    private Integer serviceType;

    private Integer totalNum;

    private Integer successNum;

    private Integer failNum;

    private Integer status;

    private String reason;
}
