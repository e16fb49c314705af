/*
 * Integration tests cover month-card behaviour reached through entry reports and fee queries:
 * fuzzy plate matching at a lane, fees charged to plates that share one card space, and the
 * shared-space check inside a nested region. Cards are written directly into month_product,
 * month_info and month_plate with JdbcTemplate. The fee test takes its park, rule and orders from
 * FeeTestData, and parks, lanes and regions come from OrderTestSupport.
 */
package com.ellerix.park.service.order;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.ellerix.cloudcenter.api.fee.QueryOrderFeeService;
import com.ellerix.cloudcenter.api.order.CarOrderEnterService;
import com.ellerix.cloudcenter.domain.request.CarEnterRequest;
import com.ellerix.cloudcenter.domain.request.QueryOrderFeeRequest;
import com.ellerix.cloudcenter.domain.response.MonthAbDto;
import com.ellerix.park.rpc.VipTestData;
import com.ellerix.park.service.charge.FeeTestData;
import com.ellerix.park.service.monthcar.impl.MonthCarServiceImpl;

import java.sql.Timestamp;
import java.time.LocalDateTime;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;

@SpringBootTest
class MonthOrderQueriesTest extends OrderTestSupport {

    /**
     * A fixed end shared by all cards in the fee test, so their validity does not depend on the
     * current time.
     */
    private static final Timestamp MONTH_END = Timestamp.valueOf(LocalDateTime.of(2026, 3, 31, 0, 0));

    @Autowired
    @Qualifier("carOrderEnterService")
    private CarOrderEnterService carOrderEnterService;
    @Autowired
    private QueryOrderFeeService queryOrderFeeService;
    @Autowired
    private MonthCarServiceImpl monthCarService;
    @Autowired
    private ApplicationContext ctx;

    /** A valid card with one space for the plates. */
    private long card(long parkId, Timestamp start, Timestamp end, String... plates) {
        // Each card gets its own product row of card type 1, and the card has status 1, is not
        // deleted and has one space, so all the given plates share that space.
        long productId = VipTestData.insert(jdbc, "INSERT INTO month_product (park_id, card_type) VALUES (?, 1)", parkId);
        long monthId = VipTestData.insert(jdbc, "INSERT INTO month_info (park_id, product_id, plot_count, start_time, end_time, card_status,"
                + " delete_status) VALUES (?, ?, 1, ?, ?, 1, 0)", parkId, productId, start, end);
        for (String plate : plates) {
            jdbc.update("INSERT INTO month_plate (month_id, park_id, plate_num) VALUES (?, ?, ?)", monthId, parkId, plate);
        }
        return monthId;
    }

    /**
     * Prices an exit 11400 seconds (three hours and ten minutes) after FeeTestData.ENTER_TIME and
     * returns the total as text.
     */
    private String fee(String orderNum) {
        QueryOrderFeeRequest request = new QueryOrderFeeRequest();
        request.setOrderNum(orderNum);
        request.setExitTime(FeeTestData.ENTER_TIME + 3 * 3600 + 600);
        return queryOrderFeeService.queryOrderFee(request).getData().getTotalAmount();
    }

    @Test
    void cameraEntryOfAMisreadMonthPlateAtAFuzzyLaneEntersAsAMonthCar() {
        Park park = park(0, 1);
        String lane = lane(park.id, null, 1, 0);
        // Turns on fuzzy plate matching for this lane.
        jdbc.update("UPDATE park_inoutdevice SET is_open_vaguetype = 1, vaguetype = 1 WHERE inandout_code = ?", lane);
        String plateNum = plate();
        card(park.id, Timestamp.valueOf(LocalDateTime.now().minusDays(1)), Timestamp.valueOf(LocalDateTime.now().plusDays(10)), plateNum);
        CarEnterRequest request = new CarEnterRequest();
        request.setParkId(park.id);
        request.setParkCode(park.code);
        request.setInandoutCode(lane);
        // The report keeps the first six characters of the card's plate and adds Z. The test still
        // expects the order to be stored with type 2.
        request.setPlateNum(plateNum.substring(0, 6) + "Z");
        request.setType(1);
        request.setCarType(1);
        request.setEnterTime(now());
        request.setEnterWay(1);

        String orderNum = carOrderEnterService.enter(request).getData().getOrderNum();

        assertEquals(2, count("SELECT type FROM order_info WHERE order_num = ?", orderNum));
    }

    @Test
    void abCardFeesChargeTheBCarByItsTagOrByExitsSinceTheCardStarted() {
        FeeTestData data = new FeeTestData(ctx, 1);
        data.naturalDayRule("N" + data.key, true, 2f, 60, 15, 20f);
        long parkId = data.park.getId();
        Timestamp monthStart = Timestamp.valueOf(LocalDateTime.of(2026, 3, 1, 0, 0));
        String tagged = plate();
        // On this card, the plate whose order carries tag 1 is charged 8.
        card(parkId, monthStart, MONTH_END, tagged, plate());
        String taggedOrder = data.order(tagged, FeeTestData.ENTER_TIME).getOrderNum();
        jdbc.update("INSERT INTO order_tags (order_num, park_id, tag_id) VALUES (?, ?, 1)", taggedOrder, parkId);
        String untagged = plate();
        // A plate on a card that began before its entry, with no tag, is charged 0.
        card(parkId, monthStart, MONTH_END, untagged, plate());
        String startedInPark = plate();
        String exited = plate();
        // This card starts 3600 seconds after the entry time. Its other plate entered at +3700 and
        // left at +5400, so the plate already inside when the card began is charged 8.
        card(parkId, new Timestamp((FeeTestData.ENTER_TIME + 3600) * 1000), MONTH_END, startedInPark, exited);
        jdbc.update("INSERT INTO order_info (order_num, park_id, plate_num, type, enter_time, exit_time, service_status) VALUES (?, ?, ?, 2, ?, ?, 2)",
                "X" + uid() + uid(), parkId, exited, FeeTestData.ENTER_TIME + 3700, FeeTestData.ENTER_TIME + 5400);

        assertEquals("8", fee(taggedOrder));
        assertEquals("0", fee(data.order(untagged, FeeTestData.ENTER_TIME).getOrderNum()));
        assertEquals("8", fee(data.order(startedInPark, FeeTestData.ENTER_TIME).getOrderNum()));
    }

    @Test
    void abCardOfAnInnerRegionCountsTheOtherPlatesSubOrdersInThatRegion() {
        Park park = park(1, 1);
        long outer = region(park.id, 0, 1);
        long inner = region(park.id, outer, 2);
        String plateNum = plate();
        String other = plate();
        long monthId = card(park.id, Timestamp.valueOf(LocalDateTime.now().minusDays(1)), Timestamp.valueOf(LocalDateTime.now().plusDays(10)),
                plateNum, other);
        // The card is bound to the inner region, and the other plate has an open sub-order of type
        // 2 there.
        jdbc.update("INSERT INTO month_region (month_id, region_id) VALUES (?, ?)", monthId, inner);
        jdbc.update("INSERT INTO order_son_info (order_num, park_id, region_id, plate_num, type, enter_time, service_status) VALUES (?, ?, ?, ?, 2, ?, 1)",
                "S" + uid(), park.id, inner, other, now() - 600);

        // Checking with the inner region counts that sub-order against the one space, so the plate
        // is not a month car and the index is 2.
        MonthAbDto ab = monthCarService.abMonthCar(park.id, plateNum, inner);

        assertFalse(ab.getMonthCar());
        assertEquals(2, ab.getIndex());
    }
}
