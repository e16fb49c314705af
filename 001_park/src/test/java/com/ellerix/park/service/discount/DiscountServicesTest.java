/*
 * Saves, finds, updates and removes discount records through two discount services against the
 * real database. A discount number built from a base-36 tag and a park id from System.nanoTime
 * keep each run's rows apart. Each test ends by checking that a key with no row answers null.
 */
package com.ellerix.park.service.discount;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellerix.cloudcenter.domain.discount.OrderDiscountRefund;
import com.ellerix.cloudcenter.domain.discount.ParkDiscountUsercharge;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class DiscountServicesTest {

    @Autowired
    private OrderDiscountRefundService orderDiscountRefundService;
    @Autowired
    private ParkDiscountUserchargeService parkDiscountUserchargeService;

    private final String tag = Long.toString(System.nanoTime(), 36);

    @Test
    void discountRefundIsFoundByItsNumber() {
        OrderDiscountRefund refund = new OrderDiscountRefund();
        refund.setDiscountNo("D" + tag);
        // The add fills the generated id into refund, which the lookup by number must then match.
        assertTrue(orderDiscountRefundService.addOrderDiscountRefund(refund));

        assertEquals(refund.getId(), orderDiscountRefundService.getOrderDiscountRefundByNo("D" + tag).getId());
        assertTrue(orderDiscountRefundService.removeOrderDiscountRefundById(refund.getId()));
        // After removal by id, the same number finds nothing.
        assertNull(orderDiscountRefundService.getOrderDiscountRefundByNo("D" + tag));
    }

    @Test
    void userChargeRulesOfAParkAreFoundByPark() {
        long parkId = System.nanoTime();
        ParkDiscountUsercharge usercharge = new ParkDiscountUsercharge();
        usercharge.setParkId(parkId);
        usercharge.setUserMultipleTimes(2);
        assertTrue(parkDiscountUserchargeService.addParkDiscountUsercharge(usercharge));

        // Changes the saved object and updates it through the id filled in by the add; the re-read
        // by park shows 3.
        usercharge.setUserMultipleTimes(3);
        assertTrue(parkDiscountUserchargeService.modifyParkDiscountUsercharge(usercharge));
        assertEquals(3, parkDiscountUserchargeService.getParkDiscountUserchargeByParkId(parkId).getUserMultipleTimes());
        // The negated park id matches no row, so the lookup answers null.
        assertNull(parkDiscountUserchargeService.getParkDiscountUserchargeByParkId(-parkId));
    }
}
