/*
 * Checks the park red-packet balance against the database. It inserts two parks and gives only one
 * of them a redpack_info balance of 1000. Sequential calls give 1000 - 300 + 50 = 750, and the
 * park without a row answers 404 on both query and deduct. Twenty parallel rounds of deducting 10
 * and refunding 5 must then lower the balance by exactly 20 × 5 = 100, to 650.
 */
package com.ellerix.park.service.redpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellerix.cloudcenter.api.redpack.RedpackOperService;
import com.ellerix.common.domain.response.ObjectResponse;

import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class RedpackOperServiceImplTest {

    @Autowired
    private RedpackOperService redpackOperService;
    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void balanceDeductAndRefundOfTheParkRedPacket() {
        String tag = Long.toString(System.nanoTime(), 36);
        jdbc.update("INSERT INTO park (park_code, park_name) VALUES (?, '红包车场'), (?, '无红包车场')", "RP" + tag, "RN" + tag);
        // INSERT … SELECT takes the id of the RP park only, so the RN park has no balance row.
        jdbc.update("INSERT INTO redpack_info (park_id, balance) SELECT id, 1000 FROM park WHERE park_code = ?", "RP" + tag);

        assertEquals(1000, redpackOperService.queryBalance("RP" + tag).getData());
        assertTrue(ObjectResponse.isSuccess(redpackOperService.deduct("RP" + tag, 300)));
        assertTrue(ObjectResponse.isSuccess(redpackOperService.refund("RP" + tag, 50)));
        assertEquals(750, redpackOperService.queryBalance("RP" + tag).getData());

        assertEquals("404", redpackOperService.queryBalance("RN" + tag).getCode());
        assertEquals("404", redpackOperService.deduct("RN" + tag, 1).getCode());

        // Any update lost between threads would leave the final balance above 650.
        IntStream.range(0, 20).parallel().forEach(i -> {
            redpackOperService.deduct("RP" + tag, 10);
            redpackOperService.refund("RP" + tag, 5);
        });
        assertEquals(650, redpackOperService.queryBalance("RP" + tag).getData());
    }
}
