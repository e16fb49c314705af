/*
 * Integration tests run MonthCarServiceImpl against the real data layer of a Spring Boot context.
 * Before each call to the service, they write park configuration, month cards with their plates,
 * and in-park orders through the DAOs. Each test builds its own park id and plates from
 * System.nanoTime, so rows from other tests rarely match its queries. The tests cover three
 * things: the shared-space check for a card (abMonthCar), the day window for cards past their end
 * (byExpireMonth and judgeMonthCar), and how the exit of one plate changes the order type of
 * another plate on the same card (exitAbMonthDeal).
 */
package com.ellerix.park.service.monthcar.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellerix.basics.dao.park.ParkConfigDao;
import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.cloudcenter.domain.response.MonthAbDto;
import com.ellerix.fee.dao.monthcar.MonthInfoDao;
import com.ellerix.fee.dao.monthcar.MonthPlateDao;
import com.ellerix.fee.domain.entity.monthcar.MonthInfo;
import com.ellerix.fee.domain.entity.monthcar.MonthPlate;
import com.ellerix.order.dao.OrderInfoDao;
import com.ellerix.order.domain.entity.OrderInfo;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class MonthCarServiceImplTest {

    @Autowired
    private MonthCarServiceImpl monthCarService;
    @Autowired
    private MonthInfoDao monthInfoDao;
    @Autowired
    private MonthPlateDao monthPlateDao;
    @Autowired
    private ParkConfigDao parkConfigDao;
    @Autowired
    private OrderInfoDao orderInfoDao;

    /**
     * Adds the nanosecond clock, reduced modulo 100,000,000, to 900000, so each call almost surely
     * gives a park id unused by earlier runs.
     */
    private static long parkId() {
        return 900000L + System.nanoTime() % 100000000L;
    }

    /**
     * Appends at most five digits of the nanosecond clock to the prefix, so two plates in one test
     * differ only if the clock moved between the calls.
     */
    private static String plate(String prefix) {
        return prefix + (System.nanoTime() % 100000);
    }

    /**
     * Writes one configuration row for the park with expired-card handling on, the given day
     * window, a switch time of 30 and the given switch type. The service reads it on later calls,
     * so one test can check the same card before and after the row exists.
     */
    private void config(long parkId, int expireDays, int switchType) {
        ParkConfig config = new ParkConfig();
        config.setParkId(parkId);
        config.setIsExpireMc(1);
        config.setExpireMcDays(expireDays);
        config.setSwitchTm(30);
        config.setSwitchType(switchType);
        parkConfigDao.insert(config);
    }

    /**
     * The start is set 30 days before the end, both at local midnight. The plate rows use the id
     * that the insert put on card, so they must be written after the card. With no plates given,
     * the card has none.
     */
    private MonthInfo card(long parkId, int status, LocalDate end, String... plates) {
        MonthInfo card = new MonthInfo();
        card.setParkId(parkId);
        card.setProductId(1L);
        card.setPlotCount(1);
        card.setPayMoney(BigDecimal.TEN);
        card.setCardStatus(status);
        card.setDeleteStatus(0);
        card.setStartTime(Date.from(end.minusDays(30).atStartOfDay(ZoneId.systemDefault()).toInstant()));
        card.setEndTime(Date.from(end.atStartOfDay(ZoneId.systemDefault()).toInstant()));
        monthInfoDao.insert(card);
        for (String plate : plates) {
            MonthPlate monthPlate = new MonthPlate();
            monthPlate.setMonthId(card.getId());
            monthPlate.setParkId(parkId);
            monthPlate.setPlateNum(plate);
            monthPlateDao.insert(monthPlate);
        }
        return card;
    }

    /**
     * The order has service status 1, and the service counts it as a car inside the park. The
     * nanosecond clock keeps each order number distinct.
     */
    private OrderInfo inPark(long parkId, String plate, int type, long enterTime) {
        OrderInfo order = new OrderInfo();
        order.setOrderNum("MCO" + System.nanoTime());
        order.setParkId(parkId);
        order.setPlateNum(plate);
        order.setType(type);
        order.setServiceStatus(1);
        order.setEnterTime(enterTime);
        order.setHasSon(0);
        orderInfoDao.insert(order);
        return order;
    }

    /**
     * Reads the row again, since the service changes the stored order and not the object the test
     * holds.
     */
    private int typeOf(OrderInfo order) {
        return orderInfoDao.selectById(order.getId()).getType();
    }

    @Test
    void abCardTurnsTemporaryWhenItsSpacesAreTaken() {
        long parkId = parkId();
        String first = plate("京A");
        String second = plate("京B");
        // Both plates share one card with a plot count of 1, valid for ten more days.
        card(parkId, 1, LocalDate.now().plusDays(10), first, second);

        // With no car of the card in the park, the first plate counts both as a shared-card car
        // and as a month car.
        MonthAbDto free = monthCarService.abMonthCar(parkId, first, null);
        assertTrue(free.getAbCar());
        assertTrue(free.getMonthCar());
        // The second plate now takes the one space as a type 2 order. The first plate stops being
        // a month car, and the result reports index 2 and a plate count of 2 for the two plates on
        // the card.
        inPark(parkId, second, 2, System.currentTimeMillis() / 1000);
        MonthAbDto taken = monthCarService.abMonthCar(parkId, first, null);
        assertFalse(taken.getMonthCar());
        assertEquals(2, taken.getIndex());
        assertEquals(2, taken.getPlateNumCount());
        // A plate with no card gives null rather than a result object.
        assertNull(monthCarService.abMonthCar(parkId, plate("京C"), null));
    }

    @Test
    void expiredCardCountsOnlyWithinTheConfiguredDays() {
        long parkId = parkId();
        String recent = plate("京D");
        String old = plate("京E");
        // Both cards have status 4. One ended two days ago and the other five days ago.
        MonthInfo recentCard = card(parkId, 4, LocalDate.now().minusDays(2), recent);
        card(parkId, 4, LocalDate.now().minusDays(5), old);
        // Without a configuration row, even the card two days past its end is refused.
        assertFalse(monthCarService.byExpireMonth(parkId, recentCard));
        // A three-day window then accepts the card two days past its end and still refuses the one
        // five days past.
        config(parkId, 3, 0);

        assertTrue(monthCarService.byExpireMonth(parkId, recentCard));
        assertTrue(monthCarService.judgeMonthCar(parkId, recent));
        assertFalse(monthCarService.judgeMonthCar(parkId, old));
    }

    @Test
    void exitOfAnAbCarTurnsTheWaitingCarIntoAMonthCar() {
        long parkId = parkId();
        // Switch type 1 with a zero-day expiry window.
        config(parkId, 0, 1);
        String leaving = plate("京F");
        String waiting = plate("京G");
        card(parkId, 1, LocalDate.now().plusDays(10), leaving, waiting);
        long now = System.currentTimeMillis() / 1000;
        // The waiting plate has been inside for 600 seconds with type 1.
        OrderInfo recent = inPark(parkId, waiting, 1, now - 600);

        // When the other plate of the card leaves, the waiting order becomes type 2. After 600
        // seconds inside, its switch time stays null.
        monthCarService.exitAbMonthDeal(parkId, leaving, now);
        assertEquals(2, typeOf(recent));
        assertNull(orderInfoDao.selectById(recent.getId()).getSwitchTime());

        // A second card repeats the case with an order that entered 7200 seconds earlier. Here the
        // switch time is set to the exit time passed in.
        String waitingLong = plate("京H");
        String leavingLate = plate("京J");
        card(parkId, 1, LocalDate.now().plusDays(10), leavingLate, waitingLong);
        OrderInfo old = inPark(parkId, waitingLong, 1, now - 7200);
        monthCarService.exitAbMonthDeal(parkId, leavingLate, now);
        assertEquals(2, typeOf(old));
        assertEquals(now, orderInfoDao.selectById(old.getId()).getSwitchTime());
    }
}
