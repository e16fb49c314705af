/*
 * Stores and reads the transition detail rows of work orders, passing plain CRUD to the inherited
 * base service and building queries ordered by id for the two lookups by work order id.
 */
package com.ellerix.park.service.work.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.park.dao.work.WorkOrderTransitionDetailMapper;
import com.ellerix.park.domain.entity.WorkOrderTransitionDetail;
import com.ellerix.park.service.work.WorkOrderTransitionDetailService;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 交接单详情 服务实现类
 * </p>
 *
 */
@Service
public class WorkOrderTransitionDetailServiceImpl extends BaseServiceImpl<WorkOrderTransitionDetailMapper, WorkOrderTransitionDetail> implements WorkOrderTransitionDetailService {

    @Override
    public WorkOrderTransitionDetail getWorkOrderTransitionDetailById(Long id) {
        return getById(id);
    }

    @Override
    public void addWorkOrderTransitionDetail(WorkOrderTransitionDetail entity) {
        // The save result is discarded.
        save(entity);
    }

    @Override
    public Boolean modifyWorkOrderTransitionDetail(WorkOrderTransitionDetail entity) {
        return updateById(entity);
    }

    @Override
    public Boolean removeWorkOrderTransitionDetailById(Long id) {
        return removeById(id);
    }

    @Override
    public WorkOrderTransitionDetail getLastTransitionRecord(Long workOrderId) {
        // Sorts the work order's rows by id descending so the row selectLimitOne yields is the one
        // with the highest id.
        LambdaQueryWrapper<WorkOrderTransitionDetail> queryWrapper = new LambdaQueryWrapper<>(WorkOrderTransitionDetail.class)
                .eq(WorkOrderTransitionDetail::getWorkOrderId, workOrderId)
                .orderByDesc(WorkOrderTransitionDetail::getId);
        return (WorkOrderTransitionDetail) selectLimitOne(queryWrapper);
    }

    @Override
    public List<WorkOrderTransitionDetail> getWorkOrderTransitionDetailByWorkOrderId(Long workOrderId) {
        // A null work order id returns null rather than an empty list, so callers must check for
        // null.
        if(workOrderId != null){
            // Rows come back in ascending id order, the reverse of getLastTransitionRecord.
            LambdaQueryWrapper<WorkOrderTransitionDetail> queryWrapper = new LambdaQueryWrapper<>(WorkOrderTransitionDetail.class)
                    .eq(WorkOrderTransitionDetail::getWorkOrderId, workOrderId)
                    .orderByAsc(WorkOrderTransitionDetail::getId);
            return list(queryWrapper);
        }
        return null;
    }
}
