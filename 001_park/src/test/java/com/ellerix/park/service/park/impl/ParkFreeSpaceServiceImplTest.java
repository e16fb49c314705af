/*
 * Checks the park free-space service against the Spring context and its database. It covers
 * insert, single and batch relative adjustment, absolute update, recomputation after a total
 * change, and a batch flush. Across these steps the stored real count may leave the range 0 to the
 * total, but the reported free space stays inside it.
 */
package com.ellerix.park.service.park.impl;

import static org.assertj.core.api.Assertions.assertThat;

import com.ellerix.cloudcenter.api.park.ParkFreeSpaceService;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.domain.entity.park.ParkFreespace;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class ParkFreeSpaceServiceImplTest {

    @Autowired
    private ParkFreeSpaceService parkFreeSpaceService;

    /**
     * Builds a row whose reported free space starts equal to its real count, so each later
     * assertion on free space shows what the service derived.
     */
    private ParkFreespace space(long parkId, int total, int real) {
        ParkFreespace space = new ParkFreespace();
        space.setParkId(parkId);
        space.setTotalNum(total);
        space.setRealFreeSpace(real);
        space.setFreeSpace(real);
        return space;
    }

    @Test
    void keepsFreeSpaceWithinTheParkTotal() {
        // The nanosecond clock gives park ids that no earlier run used, and parkB is the next id
        // so the two parks stay distinct.
        long parkA = System.nanoTime();
        long parkB = parkA + 1;
        assertThat(parkFreeSpaceService.insertFreeSpace(space(parkA, 100, 10))).isTrue();
        assertThat(parkFreeSpaceService.insertFreeSpace(space(parkB, 50, 50))).isTrue();

        // Trace for parkA: real 10 plus -15 gives -5. Reported free space is clamped at 0, and the
        // call reports one affected row.
        assertThat(parkFreeSpaceService.addFreeSpaceByPark(parkA, -15)).isEqualTo(1);
        ParkFreespace a = parkFreeSpaceService.getSpaceByPark(parkA).getData();
        assertThat(a.getRealFreeSpace()).isEqualTo(-5);
        assertThat(a.getFreeSpace()).isZero();

        // Setting parkA to 120 against a total of 100 reports 100. The next step shows that 120 is
        // what is stored.
        parkFreeSpaceService.updateFreeSpaceByPark(parkA, 120);
        assertThat(parkFreeSpaceService.getSpaceByPark(parkA).getData().getFreeSpace()).isEqualTo(100);

        // parkA: 120 - 30 = 90, which is within 100. parkB: 50 - 2 = 48. Both rows change, so the
        // call returns 2.
        assertThat(parkFreeSpaceService.addFreeSpaceByParks(Map.of(parkA, -30, parkB, -2))).isEqualTo(2);
        Map<Long, ParkFreespace> spaces = parkFreeSpaceService.getSpacesByPark(Arrays.asList(parkA, parkB)).getData();
        assertThat(spaces.get(parkA).getFreeSpace()).isEqualTo(90);
        assertThat(spaces.get(parkB).getFreeSpace()).isEqualTo(48);

        // With the total now 60, real 70 and no free-space value, recomputation yields 60, the
        // total, as the assertion below shows.
        ParkFreespace change = space(parkB, 60, 70);
        change.setFreeSpace(null);
        assertThat(parkFreeSpaceService.updateByPark(change)).isTrue();
        assertThat(parkFreeSpaceService.updateFreeSpace(parkB)).isEqualTo(1);
        assertThat(parkFreeSpaceService.getSpaceByPark(parkB).getData().getFreeSpace()).isEqualTo(60);

        // The flush carries only parkId and realFreeSpace. Reading afterwards shows free space
        // following the new real value of 5.
        ParkFreespace flushed = new ParkFreespace();
        flushed.setParkId(parkB);
        flushed.setRealFreeSpace(5);
        assertThat(parkFreeSpaceService.updateBatchByParkId(Arrays.asList(flushed))).isTrue();
        assertThat(parkFreeSpaceService.getSpaceByPark(parkB).getData().getFreeSpace()).isEqualTo(5);
    }

    @Test
    void unknownParkIsNotFound() {
        long parkId = System.nanoTime();
        // An unknown park gives a "404" response code instead of an exception. The batch lookup
        // reports failure, and adjustment touches zero rows.
        assertThat(parkFreeSpaceService.getSpaceByPark(parkId).getCode()).isEqualTo("404");
        assertThat(ObjectResponse.isSuccess(parkFreeSpaceService.getSpacesByPark(Arrays.asList(parkId)))).isFalse();
        assertThat(parkFreeSpaceService.addFreeSpaceByPark(parkId, 1)).isZero();
    }
}
