/*
 * Collects filters for listing recovery applications: each list field can hold several ids, types
 * or statuses, and the time range is given as two strings.
 */
package com.ellerix.park.domain.request;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class ParkRecoveryApplyQuery implements Serializable {

    /**
     * 车场id
     */
    private List<Long> parkId;
    /**
     * 渠道商id
     */
    private List<Integer> institutionId;

    /**
     * 申请类型
     */
    private List<Integer> applyType;

    /**
     * 记录状态
     */
    private List<Integer> recordStatus;

    /**
     * 开始时间
     */
    private String openStartTime;

    /**
     * 结束时间
     */
    private String openEndTime;

    /**
     * Neither paging field has a default, so both stay null unless the caller sets them.
     */
    private Integer pageNo;
    private Integer pageSize;

}
