/*
 * Describes one status change of a work order: the previous and resulting status, the triggering
 * event, the operator as text and as a user view, and its time.
 */
package com.ellerix.park.domain.vo;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.ellerix.user.domain.vo.SaasCsUserVo;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * Jackson writes createTime as minute-precision text in GMT+8, dropping seconds.
 */
@Data
public class WorkOrderTransitionDetailVo implements Serializable {

    /**
     * 工单id
     */
    private Long workOrderId;

    /**
     * 流转前状态
     */
    private Integer preStatus;

    /**
     * 流转后状态
     */
    private Integer currentStatus;

    /**
     * 流转事件
     */
    private String eventAction;

    /**
     * 操作人
     */
    private String operator;
    
    /**
	 * 操作人
	 */
	private SaasCsUserVo saasCsUserVo;

    /**
     * 时间
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm",timezone = "GMT+8")
    private Date createTime;
}
