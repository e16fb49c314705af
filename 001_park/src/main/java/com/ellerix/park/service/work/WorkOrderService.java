/*
 * Declares the work order service: get, add, modify and remove by id, plus a paged search and
 * per-status counts, both scoped by the calling user and a cs flag.
 */
package com.ellerix.park.service.work;

import com.ellerix.common.domain.Page;
import com.ellerix.db.mybatis.base.service.IBaseService;
import com.ellerix.park.domain.dto.QueryWorkOrderDTO;
import com.ellerix.park.domain.entity.WorkOrder;
import com.ellerix.park.domain.vo.WorkOrderCountVo;
import com.ellerix.park.domain.vo.WorkOrderPageVo;

import java.util.List;

/**
 * <p>
 * 服务类
 * </p>
 *
 */
public interface WorkOrderService extends IBaseService<WorkOrder> {

    WorkOrder getWorkOrderById(Long id);

    Boolean addWorkOrder(WorkOrder entity);

    Boolean modifyWorkOrder(WorkOrder entity);

    Boolean removeWorkOrderById(Long id);

    /**
     * Both query methods take the same filter object, the caller's user id and the isCs flag.
     */
    Page<WorkOrderPageVo> page(QueryWorkOrderDTO queryWorkOrderDTO, Long userId, Integer isCs);

    List<WorkOrderCountVo> orderCount(QueryWorkOrderDTO queryWorkOrderDTO, Long userId, Integer isCs);
}
