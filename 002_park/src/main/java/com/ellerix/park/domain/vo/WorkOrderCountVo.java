package com.ellerix.park.domain.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * 停车场工单数量统计
 */
@NoArgsConstructor
@AllArgsConstructor
@Data
@Builder
public class WorkOrderCountVo implements Serializable {

    /**
     * 工单事件
     */
    private Integer orderStatus;

    /**
     * 工单数量
     */
    private Integer orderCount;
}
