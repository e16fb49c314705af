/*
 * Runs CRUD, paged search and per-status counting for work orders, limited to the parks that
 * ParkService lists for the calling user. Both page and orderCount first fetch that park list and
 * return an empty result when it is empty, then filter through getQueryWrapper, which turns the
 * DTO, user id, isCs flag and park list into one query. page copies each row into a view object
 * and adds its park name with a further ParkService call; orderCount runs one count per status
 * plus one overall, writing status into the caller's DTO as it goes.
 */
package com.ellerix.park.service.work.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.google.common.collect.Lists;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.common.domain.Page;
import com.ellerix.common.utils.StringUtils;
import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.park.dao.work.WorkOrderMapper;
import com.ellerix.park.domain.dto.QueryWorkOrderDTO;
import com.ellerix.park.domain.entity.WorkOrder;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.domain.enums.OrderStatus;
import com.ellerix.park.domain.vo.WorkOrderCountVo;
import com.ellerix.park.domain.vo.WorkOrderPageVo;
import com.ellerix.park.service.work.WorkOrderService;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

/**
 * 工单
 */
@Service
@RequiredArgsConstructor
public class WorkOrderServiceImpl extends BaseServiceImpl<WorkOrderMapper, WorkOrder> implements WorkOrderService {

    private final ParkService parkService;

    @Override
    public WorkOrder getWorkOrderById(Long id) {
        return getById(id);
    }

    @Override
    public Boolean addWorkOrder(WorkOrder entity) {
        return save(entity);
    }

    @Override
    public Boolean modifyWorkOrder(WorkOrder entity) {
        return updateById(entity);
    }

    @Override
    public Boolean removeWorkOrderById(Long id) {
        return removeById(id);
    }

    @Override
    public Page<WorkOrderPageVo> page(QueryWorkOrderDTO queryWorkOrderDTO, Long userId, Integer isCs) {
        // userId must not be null, since it is unboxed to an int for the park lookup; a user with
        // no parks gets an empty page at once without touching the database.
        List<Long> parkList = parkService.getParkListByUserId(userId.intValue());
        if (CollectionUtils.isEmpty(parkList)) {
            return Page.instance(0, 0L, com.google.common.collect.Lists.newArrayList());
        }
        // Page number and size come straight from the DTO into a MyBatis-Plus page, and the same
        // wrapper filters and orders the rows.
        com.baomidou.mybatisplus.extension.plugins.pagination.Page<WorkOrder> iPage = page(
                new com.baomidou.mybatisplus.extension.plugins.pagination.Page<>(
                        queryWorkOrderDTO.getPageNo(),
                        queryWorkOrderDTO.getPageSize()),
                getQueryWrapper(queryWorkOrderDTO, userId, isCs, parkList));
        if (Objects.nonNull(iPage)) {
            List<WorkOrderPageVo> list = iPage.getRecords().stream()
                    .map(workOrder -> {
                        WorkOrderPageVo workOrderPageVo = new WorkOrderPageVo();
                        BeanUtils.copyProperties(workOrder, workOrderPageVo);
                        // Rows without a parkId keep a null park name; every other row costs one
                        // findByParkId call, whose data is cast to Park.
                        if (Objects.nonNull(workOrder.getParkId())) {
                            workOrderPageVo.setParkName(((Park) parkService.findByParkId(workOrder.getParkId()).getData()).getParkName());
                        }
                        return workOrderPageVo;
                    }).collect(Collectors.toList());
            // Builds the result from the total row count, the page count narrowed to int, and the
            // mapped rows.
            return new Page<>(iPage.getTotal(), (int) iPage.getPages(), list);
        }
        return null;
    }

    @Override
    public List<WorkOrderCountVo> orderCount(QueryWorkOrderDTO queryWorkOrderDTO, Long userId, Integer isCs) {
        List<Long> parkList = parkService.getParkListByUserId(userId.intValue());
        // Same park check as page: no parks means an empty list instead of any counts.
        if (CollectionUtils.isEmpty(parkList)) {
            return Lists.newArrayList();
        }
        List<WorkOrderCountVo> workOrderCountVoList = com.google.common.collect.Lists.newArrayList();
        // One entry per OrderStatus value except RETURNED, which getQueryWrapper already folds
        // into the PENDING count when isCs is 0 or the COMPLETED count when isCs is 1.
        for (OrderStatus orderStatus : OrderStatus.values()) {
            if (orderStatus == OrderStatus.RETURNED) {
                continue;
            }
            // Overwrites the caller's status so getQueryWrapper sees this loop's value; the park
            // list is fetched again for each status.
            queryWorkOrderDTO.setStatus(orderStatus.getValue());
            LambdaQueryWrapper<WorkOrder> queryWrapper = getQueryWrapper(queryWorkOrderDTO, userId, isCs, parkService.getParkListByUserId(userId.intValue()));
            // Math.toIntExact throws ArithmeticException if a count exceeds the int range.
            workOrderCountVoList.add(WorkOrderCountVo.builder()
                    .orderStatus(orderStatus.getValue())
                    .orderCount(Math.toIntExact(count(queryWrapper)))
                    .build());
        }
        // Clearing status drops the status filter, so the final entry, marked with status -1,
        // counts every order the other filters match; the DTO is left with status null.
        queryWorkOrderDTO.setStatus(null);
        LambdaQueryWrapper<WorkOrder> queryWrapper = getQueryWrapper(queryWorkOrderDTO, userId, isCs, parkService.getParkListByUserId(userId.intValue()));
        workOrderCountVoList.add(WorkOrderCountVo.builder()
                .orderStatus(-1)
                .orderCount(Math.toIntExact(count(queryWrapper)))
                .build());
        return workOrderCountVoList;
    }

    /**
     * Combines all filters with AND and always orders by id descending; the creation-time range
     * applies only when both start and end times are non-empty.
     */
    private LambdaQueryWrapper<WorkOrder> getQueryWrapper(QueryWorkOrderDTO queryWorkOrderDTO, Long userId, Integer isCs, List<Long> parkList) {
        LambdaQueryWrapper<WorkOrder> queryWrapper = new LambdaQueryWrapper<>();
        // A park list holding -1 means no park restriction; otherwise only orders in the listed
        // parks match.
        if (!parkList.contains(-1L)) {
            queryWrapper.in(WorkOrder::getParkId, parkList);
        }
        // For example, with PENDING requested and isCs 0 the filter is status IN (PENDING,
        // RETURNED); with any other isCs it is status = PENDING.
        if (Objects.nonNull(queryWorkOrderDTO.getStatus())
                && queryWorkOrderDTO.getStatus() == OrderStatus.PENDING.getValue()) {
            if (StringUtils.getInt(isCs) == 0) {
                queryWrapper.in(WorkOrder::getStatus, Lists.newArrayList(OrderStatus.PENDING.getValue(), OrderStatus.RETURNED.getValue()));
            } else {
                queryWrapper.eq(Objects.nonNull(queryWorkOrderDTO.getStatus()),
                        WorkOrder::getStatus,
                        queryWorkOrderDTO.getStatus());
            }
        } else if (Objects.nonNull(queryWorkOrderDTO.getStatus())
                && queryWorkOrderDTO.getStatus() == OrderStatus.COMPLETED.getValue()) {
            // The mirror case: COMPLETED with isCs 1 also takes RETURNED orders, while any other
            // isCs matches COMPLETED alone.
            if (StringUtils.getInt(isCs) == 1) {
                queryWrapper.in(WorkOrder::getStatus, Lists.newArrayList(OrderStatus.COMPLETED.getValue(), OrderStatus.RETURNED.getValue()));
            } else {
                queryWrapper.eq(Objects.nonNull(queryWorkOrderDTO.getStatus()),
                        WorkOrder::getStatus,
                        queryWorkOrderDTO.getStatus());
            }
        } else {
            // Any other status matches exactly, and a null status adds no status filter.
            queryWrapper.eq(Objects.nonNull(queryWorkOrderDTO.getStatus()),
                    WorkOrder::getStatus,
                    queryWorkOrderDTO.getStatus());
        }
        // parkId narrows within the park list; code is a substring match and is skipped when
        // empty.
        queryWrapper.eq(Objects.nonNull(queryWorkOrderDTO.getParkId()),
                WorkOrder::getParkId, queryWorkOrderDTO.getParkId());
        queryWrapper.like(StringUtils.isNotEmpty(queryWorkOrderDTO.getCode()),
                WorkOrder::getCode, queryWorkOrderDTO.getCode());

        // 查询当前用户的工单
        if (Objects.nonNull(queryWorkOrderDTO.getView())) {
            // View 1 keeps orders whose userId is the caller; any other non-null view keeps orders
            // whose csUserId is the caller, and a null view adds no filter.
            if (queryWorkOrderDTO.getView() == 1) {
                queryWrapper.eq(WorkOrder::getUserId, userId);
            } else {
                queryWrapper.eq(WorkOrder::getCsUserId, userId);
            }
        }
        //创建时间
        queryWrapper.between(
                StringUtils.isNotEmpty(queryWorkOrderDTO.getStartTime())
                        && StringUtils.isNotEmpty(queryWorkOrderDTO.getEndTime()),
                WorkOrder::getCreateTime, queryWorkOrderDTO.getStartTime(), queryWorkOrderDTO.getEndTime());

        //优先级+工单类型
        if (CollectionUtils.isNotEmpty(queryWorkOrderDTO.getPriorityTypes())) {

            // Each priority is matched together with its own types; an entry with an empty type
            // list matches its priority with any type.
            queryWrapper.and(w -> {
                // Each entry becomes one OR branch of priority = p AND type IN types, all inside
                // one AND group so the ORs do not loosen the earlier filters.
                for (QueryWorkOrderDTO.PriorityType pt : queryWorkOrderDTO.getPriorityTypes()) {
                    w.or(inner -> {
                        inner.eq(WorkOrder::getPriority, pt.getPriority());
                        if (CollectionUtils.isNotEmpty(pt.getTypes())) {
                            inner.in(WorkOrder::getType, pt.getTypes());
                        }
                    });
                }
            });

        }


        queryWrapper.orderByDesc(WorkOrder::getId);
        return queryWrapper;
    }

}
