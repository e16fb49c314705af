/*
 * Declares the service for work order transition details, adding lookups of a work order's latest
 * record and of all its records.
 */
package com.ellerix.park.service.work;

import com.ellerix.db.mybatis.base.service.IBaseService;
import com.ellerix.park.domain.entity.WorkOrderTransitionDetail;

import java.util.List;

/**
 * <p>
 * 服务类
 * </p>
 *
 */
public interface WorkOrderTransitionDetailService extends IBaseService<WorkOrderTransitionDetail> {

    WorkOrderTransitionDetail getWorkOrderTransitionDetailById(Long id);

    /**
     * Unlike the other writers, adding returns nothing, so callers get no success flag.
     */
    void addWorkOrderTransitionDetail(WorkOrderTransitionDetail entity);

    Boolean modifyWorkOrderTransitionDetail(WorkOrderTransitionDetail entity);

    Boolean removeWorkOrderTransitionDetailById(Long id);

    WorkOrderTransitionDetail getLastTransitionRecord(Long orderId);

    List<WorkOrderTransitionDetail> getWorkOrderTransitionDetailByWorkOrderId(Long id);
}
