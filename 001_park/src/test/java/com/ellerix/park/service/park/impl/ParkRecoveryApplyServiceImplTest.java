/*
 * Tests the park recovery apply service together with the recovery service. A trial apply (type 1)
 * opens recovery for a window of today through today plus six days, and a park may make only one
 * trial. Paid applies (type 2) are counted, their charges are summed, and they are paged by record
 * status.
 */
package com.ellerix.park.service.park.impl;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.tuple;

import cn.hutool.core.date.DateUtil;

import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.park.domain.entity.park.ParkRecovery;
import com.ellerix.park.domain.entity.park.ParkRecoveryApply;
import com.ellerix.park.domain.request.ParkRecoveryApplyQuery;
import com.ellerix.park.domain.vo.ParkRecoveryVo;
import com.ellerix.park.rpc.VipTestData;
import com.ellerix.park.service.park.ParkRecoveryApplyService;
import com.ellerix.park.service.park.ParkRecoveryService;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class ParkRecoveryApplyServiceImplTest {

    @Autowired
    private ParkRecoveryApplyService parkRecoveryApplyService;
    @Autowired
    private ParkRecoveryService parkRecoveryService;
    @Autowired
    private JdbcTemplate jdbc;

    /**
     * The charge is parsed from a string so the BigDecimal carries the exact digits given. Every
     * apply made here has status 1 and operator "tester".
     */
    private ParkRecoveryApply apply(long parkId, int applyType, String charge) {
        ParkRecoveryApply apply = new ParkRecoveryApply();
        apply.setParkId(parkId);
        apply.setApplyType(applyType);
        apply.setStatus(1);
        apply.setServiceCharge(new BigDecimal(charge));
        apply.setOperator("tester");
        return apply;
    }

    @Test
    void trialOpensRecoveryOncePerPark() {
        // The unique name is used both as park code and park name. getBaseParkName can find the
        // inserted row, and before any apply it reports recovery status 0.
        String parkName = "追缴车场" + System.nanoTime();
        long parkId = VipTestData.insert(jdbc, "INSERT INTO park (park_code, park_name) VALUES (?, ?)", parkName, parkName);
        assertThat(parkRecoveryService.getBaseParkName(parkName, null, null))
                .extracting(ParkRecoveryVo::getRecoveryStatus).containsExactly(0);
        assertThat(parkRecoveryApplyService.parkRecoveryApply(apply(parkId, 1, "0"))).isTrue();

        // Dates are compared as formatted day strings. Offsetting by 6 days makes a seven-day
        // window that counts both ends.
        String today = DateUtil.formatDate(new Date());
        String lastDay = DateUtil.formatDate(DateUtil.offsetDay(new Date(), 6));
        ParkRecoveryApply saved = parkRecoveryApplyService.getParkRecoveryApplyByParkId(parkId);
        assertThat(saved.getOpenStatus()).isEqualTo(1);
        assertThat(saved.getOpenBy()).isEqualTo("tester");
        assertThat(saved.getOrderNum()).isNotBlank();
        assertThat(saved.getStartTime()).isEqualTo(today);
        assertThat(saved.getEndTime()).isEqualTo(lastDay);
        ParkRecovery recovery = parkRecoveryService.getParkRecoveryByParkId(parkId);
        assertThat(recovery.getEndTime()).isEqualTo(lastDay);
        assertThat(parkRecoveryService.getOpenParkRecoveryByParkIds(Collections.singletonList(parkId))).hasSize(1);
        // The apply returned as currently valid is the same row that was saved for the trial.
        assertThat(parkRecoveryApplyService.getValidateRecoveryApplyByParkId(parkId).getId()).isEqualTo(saved.getId());
        // When filtering by name, park ids and recovery status 1, the opened park comes back with
        // the same end date as its apply.
        assertThat(parkRecoveryService.getBaseParkName(parkName, Collections.singletonList(parkId), 1))
                .extracting(ParkRecoveryVo::getParkId, ParkRecoveryVo::getEndTime).containsExactly(tuple(parkId, lastDay));

        // A second trial for the same park is refused with a ResponseBodyException. The count
        // check below shows no second apply row was written.
        assertThatThrownBy(() -> parkRecoveryApplyService.parkRecoveryApply(apply(parkId, 1, "0")))
                .isInstanceOf(ResponseBodyException.class).hasMessage("该项目已经试用过。");
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM ice_park_recovery_apply WHERE park_id = ?", Integer.class, parkId)).isEqualTo(1);
    }

    @Test
    void paidAppliesAreCountedAndListed() {
        long parkA = System.nanoTime();
        long parkB = parkA + 1;
        // parkA's paid apply is not yet opened (openStatus 0). parkB's apply was opened with a
        // window that ended in 2020, and a matching recovery row is added for it.
        ParkRecoveryApply pending = apply(parkA, 2, "300.50");
        pending.setOpenStatus(0);
        assertThat(parkRecoveryApplyService.parkRecoveryApply(pending)).isTrue();
        ParkRecoveryApply expired = apply(parkB, 2, "100");
        expired.setOpenStatus(1);
        expired.setStartTime("2020-01-01");
        expired.setEndTime("2020-12-31");
        assertThat(parkRecoveryApplyService.parkRecoveryApply(expired)).isTrue();
        ParkRecovery old = new ParkRecovery();
        old.setParkId(parkB);
        old.setStartTime("2020-01-01");
        old.setEndTime("2020-12-31");
        parkRecoveryService.addParkRecovery(old);

        List<Long> parkIds = Arrays.asList(parkA, parkB);
        // Only one of the two applies is counted. Neither park has an opened recovery now, because
        // parkB's window is past and parkA's apply was never opened.
        assertThat(parkRecoveryApplyService.getApplyCount(parkIds)).isEqualTo(1);
        // The total covers both applies whatever their status: 300.50 + 100 = 400.50.
        // isEqualByComparingTo ignores scale.
        assertThat(parkRecoveryApplyService.totalServiceCharge(new ParkRecoveryApplyQuery(), parkIds)).isEqualByComparingTo("400.50");
        assertThat(parkRecoveryService.getOpenedCount(parkIds)).isZero();
        assertThat(parkRecoveryService.getOpenParkRecoveryByParkIds(parkIds)).isEmpty();

        ParkRecoveryApplyQuery query = new ParkRecoveryApplyQuery();
        // Record status 3 selects the apply whose window has expired (parkB). Record status 1
        // selects the one not yet opened (parkA).
        query.setRecordStatus(Collections.singletonList(3));
        query.setPageNo(1);
        query.setPageSize(10);
        assertThat(parkRecoveryApplyService.getParkRecoveryApplyPage(query, parkIds).getRows())
                .extracting(ParkRecoveryApply::getParkId).containsExactly(parkB);
        query.setRecordStatus(Collections.singletonList(1));
        assertThat(parkRecoveryApplyService.getParkRecoveryApplyPage(query, parkIds).getRows())
                .extracting(ParkRecoveryApply::getParkId).containsExactly(parkA);
    }
}
