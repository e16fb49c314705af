/*
 * Checks the work order list, its counts by status and the transition log against the database.
 * The first test links a new park to a random user id, inserts four orders for that user plus one
 * in an unlinked park, then reads them through page and orderCount with 0 or 1 as the last
 * argument. The second test writes two transitions for one work order id and reads them back.
 */
package com.ellerix.park.service.work.impl;

import static org.assertj.core.api.Assertions.assertThat;

import com.ellerix.common.domain.Page;
import com.ellerix.park.domain.dto.QueryWorkOrderDTO;
import com.ellerix.park.domain.entity.WorkOrderTransitionDetail;
import com.ellerix.park.domain.vo.WorkOrderCountVo;
import com.ellerix.park.domain.vo.WorkOrderPageVo;
import com.ellerix.park.rpc.VipTestData;
import com.ellerix.park.service.work.WorkOrderService;
import com.ellerix.park.service.work.WorkOrderTransitionDetailService;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class WorkOrderServiceImplTest {

    @Autowired
    private WorkOrderService workOrderService;
    @Autowired
    private WorkOrderTransitionDetailService transitionDetailService;
    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void listsAndCountsTheUsersWorkOrders() {
        String tag = Long.toString(System.nanoTime(), 36);
        long userId = System.nanoTime() % 1_000_000_000;
        long parkId = VipTestData.insert(jdbc, "INSERT INTO park (park_code, park_name) VALUES (?, ?)", "P18W" + tag, "工单车场" + tag);
        jdbc.update("INSERT INTO saas_user_park (user_id, park_id) VALUES (?, ?)", userId, parkId);
        // Statuses 0, 0, 1 and 2 for the user; the extra order in parkId + 100000 has no user and
        // must not be counted.
        for (int status : new int[]{0, 0, 1, 2}) {
            jdbc.update("INSERT INTO ice_work_order (code, park_id, type, priority, status, user_id) VALUES (?, ?, 1, 1, ?, ?)",
                    "W" + tag + status, parkId, status, userId);
        }
        jdbc.update("INSERT INTO ice_work_order (code, park_id, status) VALUES (?, ?, 0)", "W" + tag + "x", parkId + 100000);

        QueryWorkOrderDTO query = new QueryWorkOrderDTO();
        query.setStatus(0);
        // With 0 as the last argument, status 0 yields 3 rows: the two status-0 orders plus the
        // status-2 one.
        Page<WorkOrderPageVo> page = workOrderService.page(query, userId, 0);
        assertThat(page.getTotal()).isEqualTo(3);
        assertThat(page.getRows()).extracting(WorkOrderPageVo::getParkName).containsOnly("工单车场" + tag);

        List<WorkOrderCountVo> agentCounts = workOrderService.orderCount(new QueryWorkOrderDTO(), userId, 0);
        // With 0 the buckets are (0, 3), (1, 1) and (-1, 4), the last covering all four orders;
        // with 1 they are 2, 2 and 4, so the status-2 order leaves the first bucket.
        assertThat(agentCounts).extracting(WorkOrderCountVo::getOrderStatus, WorkOrderCountVo::getOrderCount)
                .containsExactly(org.assertj.core.groups.Tuple.tuple(0, 3), org.assertj.core.groups.Tuple.tuple(1, 1),
                        org.assertj.core.groups.Tuple.tuple(-1, 4));
        List<WorkOrderCountVo> csCounts = workOrderService.orderCount(new QueryWorkOrderDTO(), userId, 1);
        assertThat(csCounts).extracting(WorkOrderCountVo::getOrderCount).containsExactly(2, 2, 4);

        // Another user id sees none of these orders.
        assertThat(workOrderService.page(query, userId + 1, 0).getTotal()).isZero();
    }

    @Test
    void keepsTheTransitionsOfAWorkOrder() {
        long workOrderId = System.nanoTime();
        transitionDetailService.addWorkOrderTransitionDetail(WorkOrderTransitionDetail.builder()
                .workOrderId(workOrderId).preStatus(0).currentStatus(2).operator("cs").build());
        transitionDetailService.addWorkOrderTransitionDetail(WorkOrderTransitionDetail.builder()
                .workOrderId(workOrderId).preStatus(2).currentStatus(1).operator("agent").build());

        // The latest transition is the second one (2 to 1); the list comes back in insertion
        // order, and a null work order id gives null.
        assertThat(transitionDetailService.getLastTransitionRecord(workOrderId).getCurrentStatus()).isEqualTo(1);
        assertThat(transitionDetailService.getWorkOrderTransitionDetailByWorkOrderId(workOrderId))
                .extracting(WorkOrderTransitionDetail::getOperator).containsExactly("cs", "agent");
        assertThat(transitionDetailService.getWorkOrderTransitionDetailByWorkOrderId(null)).isNull();
    }
}
