package com.ellerix.park.domain.dto;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * Filters and paging of the work order list and its counts by status.
 */
@Data
public class QueryWorkOrderDTO implements Serializable {

    /**
     * Paging starts at page 1 with 10 rows unless the caller sets otherwise.
     */
    private Integer pageNo = 1;

    private Integer pageSize = 10;

    /**
     * 工单状态
     */
    private Integer status;

    private Long parkId;

    /**
     * 工单编号，模糊匹配
     */
    private String code;

    /**
     * 1 我创建的，其他 我处理的
     */
    private Integer view;

    /**
     * 创建时间起
     */
    private String startTime;

    /**
     * 创建时间止
     */
    private String endTime;

    /**
     * 优先级及其工单类型
     */
    private List<PriorityType> priorityTypes;

    /**
     * A priority with the work order types selected under it.
     */
    @Data
    public static class PriorityType implements Serializable {

        /**
         * One priority and its chosen types travel together, so the types apply to that priority
         * only.
         */
        private Integer priority;

        private List<Integer> types;
    }
}
