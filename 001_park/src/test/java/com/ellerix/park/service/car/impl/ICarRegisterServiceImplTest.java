/*
 * Drives the car registration service through a registration and clean-up cycle on a park keyed by
 * System.nanoTime, using JdbcTemplate to check the clean table directly. One test registers two
 * plates in batch 0 and checks the lookups. It then cleans them into a new batch and waits for the
 * clean record. The other shows that cleaning with nothing registered throws and writes no clean
 * row.
 */
package com.ellerix.park.service.car.impl;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.ellerix.cloudcenter.api.car.ICarRegisterService;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.park.domain.entity.car.CarClean;
import com.ellerix.park.domain.entity.car.CarRegister;

import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class ICarRegisterServiceImplTest {

    @Autowired
    private ICarRegisterService carRegisterService;
    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Registers the plate in batch 0 and answers the saved record taken from the response data.
     */
    private CarRegister register(long parkId, String plateNum) {
        CarRegister carRegister = new CarRegister();
        carRegister.setParkId(parkId);
        carRegister.setPlateNum(plateNum);
        carRegister.setBatchCode("0");
        return carRegisterService.save(carRegister).getData();
    }

    @Test
    void registersCarsAndCleansThemIntoABatch() throws Exception {
        long parkId = System.nanoTime();
        CarRegister first = register(parkId, "粤B18001");
        register(parkId, "粤B18002");

        assertThat(carRegisterService.checkPlateNumIsRegister(parkId, "粤B18001")).isTrue();
        assertThat(carRegisterService.getCurrentRegisterCarNum(parkId).getData()).isEqualTo(2);
        assertThat(carRegisterService.getRegisterOneBy(parkId).getData().getId()).isEqualTo(first.getId());
        assertThat(carRegisterService.getRegisterPage(parkId, null, 1, 10, 1, null, null).getTotal()).isEqualTo(2);

        String batchCode = "B" + parkId;
        CarClean clean = CarClean.builder().parkId(parkId).batchCode(batchCode).plateNum("粤B18009")
                .orderNum("NO" + parkId).type(1).build();
        // Cleaning moves the batch 0 records into batchCode. Afterwards the plate no longer counts
        // as registered, and both records list under the new batch.
        assertThat(ObjectResponse.isSuccess(carRegisterService.cleanCar(parkId, batchCode, Collections.singletonList(clean)))).isTrue();

        assertThat(carRegisterService.checkPlateNumIsRegister(parkId, "粤B18001")).isFalse();
        assertThat(carRegisterService.getCarRegisterListBy(parkId, batchCode).getData()).hasSize(2);
        // The same page query, with 2 in place of 1 in the fifth argument, now finds the moved
        // record by its plate.
        assertThat(carRegisterService.getRegisterPage(parkId, "粤B18002", 1, 10, 2, null, null).getTotal()).isEqualTo(1);
        // The clean record appears asynchronously, so this polls at most 50 times every 100 ms (5
        // s) for a non-empty page. If it never appears, the assertion below runs anyway and fails.
        for (int i = 0; i < 50 && carRegisterService.getCleanPage(parkId, null, 1, 10, null, null).getTotal() == 0; i++) {
            Thread.sleep(100);
        }
        assertThat(carRegisterService.getCleanPage(parkId, "粤B18009", 1, 10, null, null).getRows())
                .extracting(CarClean::getBatchCode).containsExactly(batchCode);
    }

    @Test
    void cleaningAParkWithNothingUncountedFails() {
        long parkId = System.nanoTime();
        CarClean clean = CarClean.builder().parkId(parkId).plateNum("粤B18010").type(1).build();
        // With no batch 0 records for this park, the clean throws a ResponseBodyException with
        // that message, and the batch 0 list then answers 500.
        assertThatThrownBy(() -> carRegisterService.cleanCar(parkId, "B" + parkId, Collections.singletonList(clean)))
                .isInstanceOf(ResponseBodyException.class).hasMessage("盘点失败,请稍后重试");
        assertThat(carRegisterService.getCarRegisterListBy(parkId, "0").getCode()).isEqualTo("500");
        assertThat(carRegisterService.findById(-1L).getCode()).isEqualTo("404");
        // The failed clean left no row in ice_car_clean for the park.
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM ice_car_clean WHERE park_id = ?", Integer.class, parkId)).isZero();
    }
}
