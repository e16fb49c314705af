package com.ellerix.park.domain.vo;

import com.ellerix.park.domain.entity.WorkOrder;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;

/**
 * 停车场工单分页列表项
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class WorkOrderPageVo extends WorkOrder implements Serializable {

    /**
     * 停车场名称
     */
    private String parkName;
}
