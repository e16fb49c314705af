/*
 * Integration tests send car entry reports to the carOrderEnterService bean and check the rows it
 * writes. These include the order and its car info, tags and remarks, free-space counts for the
 * park and for regions, track rows, sub-orders for nested regions, and visitor records. Parks,
 * lanes, regions, in-park orders and the jdbc, count, row, listen and poll helpers come from the
 * OrderTestSupport base class.
 */
package com.ellerix.park.service.order;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellerix.cloudcenter.api.order.CarOrderEnterService;
import com.ellerix.cloudcenter.domain.request.CarEnterRequest;
import com.ellerix.cloudcenter.domain.response.p2c.CarEnterResult;
import com.ellerix.common.domain.response.ObjectResponse;

import java.util.Map;
import java.util.concurrent.BlockingQueue;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;

@SpringBootTest
class CarOrderEnterServiceTest extends OrderTestSupport {

    @Autowired
    @Qualifier("carOrderEnterService")
    private CarOrderEnterService carOrderEnterService;
    @Autowired
    private StringRedisTemplate redisTemplate;

    /**
     * Builds a report with a fixed image name, colour, type and reliability, so assertions can
     * match on them, such as enter_image equal to in.jpg.
     */
    private CarEnterRequest request(Park park, String lane, String plateNum, long enterTime) {
        CarEnterRequest request = new CarEnterRequest();
        request.setParkId(park.id);
        request.setParkCode(park.code);
        request.setInandoutCode(lane);
        request.setInandoutName("入口" + lane);
        request.setPlateNum(plateNum);
        request.setPlateColor("蓝");
        request.setType(1);
        request.setCarType(1);
        request.setEnterTime(enterTime);
        request.setEnterWay(1);
        request.setProperty(1);
        request.setMaxImage("in.jpg");
        request.setReliability(95);
        return request;
    }

    @Test
    void singleLaneEntryWritesTheOrderTakesAParkSpaceAndShowsTheCar() throws Exception {
        Park park = park(0, 1);
        String lane = lane(park.id, null, 1, 0);
        String plateNum = plate();
        // With a hash entry for the plate under the park's package-order key, the test expects the
        // entry to add tag 7 and the 车位优选订单 remark.
        redisTemplate.opsForHash().put("jtc:package:order:" + park.id, plateNum, "{}");
        // Listening before the call is needed to catch the message the entry sends on that
        // channel.
        BlockingQueue<String> screen = listen("parkToWebscoket");

        ObjectResponse<CarEnterResult> result = carOrderEnterService.enter(request(park, lane, plateNum, now()));

        assertEquals("200", result.getCode());
        String orderNum = result.getData().getOrderNum();
        Map<String, Object> order = row("SELECT * FROM order_info WHERE order_num = ?", orderNum);
        assertEquals(plateNum, order.get("plate_num"));
        assertEquals(1, order.get("service_status"));
        assertEquals(lane, order.get("enter_channel_id"));
        Map<String, Object> car = row("SELECT * FROM order_car_info WHERE order_num = ?", orderNum);
        assertEquals("in.jpg", car.get("enter_image"));
        assertEquals("7", car.get("tags"));
        assertEquals(1, count("SELECT COUNT(*) FROM order_tags WHERE order_num = ? AND tag_id = 7", orderNum));
        assertEquals(1, count("SELECT COUNT(*) FROM order_remark WHERE order_num = ? AND remark = '车位优选订单'", orderNum));
        // One entry leaves 9 free spaces, against the 10 that remain when no order is written.
        assertEquals(9, count("SELECT free_space FROM ice_park_freespace WHERE park_id = ?", park.id));
        String shown = poll(screen, orderNum);
        assertNotNull(shown);
        assertTrue(shown.contains("\"recordType\":1") && shown.contains(plateNum));
    }

    @Test
    void reportOlderThanTheCarAlreadyInTheParkMakesNoSecondOrder() {
        Park park = park(0, 1);
        String lane = lane(park.id, null, 1, 0);
        String plateNum = plate();
        // The same plate is already inside with the current time, and the report comes 100 seconds
        // earlier.
        String inPark = order(park.id, plateNum, now(), null, null);

        ObjectResponse<CarEnterResult> result = carOrderEnterService.enter(request(park, lane, plateNum, now() - 100));

        assertEquals("200", result.getCode());
        // The call still answers 200 with a different order number, yet it writes no second row
        // and leaves the free space at 10.
        assertNotEquals(inPark, result.getData().getOrderNum());
        assertEquals(1, count("SELECT COUNT(*) FROM order_info WHERE park_id = ?", park.id));
        assertEquals(10, count("SELECT free_space FROM ice_park_freespace WHERE park_id = ?", park.id));
    }

    @Test
    void entryOfAPlateInTheParkClosesItsOrderWithWhatWasPaid() {
        Park park = park(0, 1);
        String plateNum = plate();
        String inPark = order(park.id, plateNum, now() - 600, null, null);
        // The in-park order has two payments: one with pay status 2 (6.00 total, 5.00 paid, 1.00
        // discount) and a later one with status 1. The closed order holds service status 4 and
        // only the status 2 figures, 6.0, 5.0 and 1.0.
        jdbc.update("INSERT INTO order_pay (trade_no, order_num, park_id, pay_status, total_price, paid_price, discount_price, pay_time)"
                + " VALUES (?, ?, ?, 2, '6.00', '5.00', '1.00', ?), (?, ?, ?, 1, '9.00', '9.00', '0.00', ?)",
                "A" + inPark, inPark, park.id, now() - 300, "B" + inPark, inPark, park.id, now() - 100);

        ObjectResponse<CarEnterResult> result = carOrderEnterService.enter(request(park, lane(park.id, null, 1, 0), plateNum, now()));

        assertEquals("200", result.getCode());
        assertNotEquals(inPark, result.getData().getOrderNum());
        Map<String, Object> closed = row("SELECT * FROM order_info WHERE order_num = ?", inPark);
        assertEquals(4, closed.get("service_status"));
        assertEquals("6.0", closed.get("total_price"));
        assertEquals("5.0", closed.get("paid_price"));
        assertEquals("1.0", closed.get("discount_price"));
    }

    @Test
    void masterLaneEntryTakesARegionSpaceAndRecordsTheTrack() {
        Park park = park(1, 1);
        long outer = region(park.id, 0, 1);
        // The lane is bound to the outer region with a last argument of 1, where the sub-lane test
        // passes 0.
        String lane = lane(park.id, outer, 1, 1);
        String plateNum = plate();

        ObjectResponse<CarEnterResult> result = carOrderEnterService.enter(request(park, lane, plateNum, now()));

        String orderNum = result.getData().getOrderNum();
        Map<String, Object> order = row("SELECT * FROM order_info WHERE order_num = ?", orderNum);
        // The order takes the outer region and has no sub-order. It gets one track row of record
        // type 1, and both the region and the park drop to 9 free.
        assertEquals(outer, ((Number) order.get("region_id")).longValue());
        assertEquals(0, order.get("has_son"));
        assertEquals(1, count("SELECT COUNT(*) FROM order_track WHERE order_num = ? AND record_type = 1 AND region_id = ?", orderNum, outer));
        assertEquals(9, count("SELECT real_free_park FROM park_region WHERE id = ?", outer));
        assertEquals(9, count("SELECT free_space FROM ice_park_freespace WHERE park_id = ?", park.id));
    }

    @Test
    void subLaneEntryOpensTheInnerSubOrderAndClosesTheOuterOne() {
        Park park = park(1, 1);
        long outer = region(park.id, 0, 1);
        long inner = region(park.id, outer, 2);
        String lane = lane(park.id, inner, 1, 0);
        String plateNum = plate();
        // The plate already has an order in the outer region from 600 seconds ago.
        String orderNum = order(park.id, plateNum, now() - 600, outer, null);

        ObjectResponse<CarEnterResult> result = carOrderEnterService.enter(request(park, lane, plateNum, now()));

        // Entering through an inner-region lane keeps the same order number and sets has_son to 1.
        // It opens an inner sub-order with status 1 and closes the outer one with status 2. The
        // inner region drops to 9 free and the outer rises to 11.
        assertEquals(orderNum, result.getData().getOrderNum());
        assertEquals(1, count("SELECT has_son FROM order_info WHERE order_num = ?", orderNum));
        assertEquals(1, count("SELECT service_status FROM order_son_info WHERE order_num = ? AND region_id = ?", orderNum, inner));
        assertEquals(2, count("SELECT service_status FROM order_son_info WHERE order_num = ? AND region_id = ?", orderNum, outer));
        assertEquals(1, count("SELECT COUNT(*) FROM order_son_car_info WHERE order_num = ? AND enter_channel_id = ?", orderNum, lane));
        assertEquals(9, count("SELECT real_free_park FROM park_region WHERE id = ?", inner));
        assertEquals(11, count("SELECT real_free_park FROM park_region WHERE id = ?", outer));
    }

    @Test
    void qrVisitorEntryRecordsTheVisitWithItsOrder() {
        Park park = park(0, 1);
        String lane = lane(park.id, null, 1, 0);
        String plateNum = plate();
        CarEnterRequest request = request(park, lane, plateNum, now());
        // With QR registration, a visit number and a phone, the entry writes a visit row tied to
        // the new order, with visit status 2.
        request.setVisitorQrRegistration(true);
        request.setVisitorVisitNum("V" + uid());
        request.setVisitorPhone("13800000000");

        ObjectResponse<CarEnterResult> result = carOrderEnterService.enter(request);

        Map<String, Object> visit = row("SELECT * FROM ice_park_visit WHERE visit_num = ?", request.getVisitorVisitNum());
        assertEquals(result.getData().getOrderNum(), visit.get("order_num"));
        assertEquals(plateNum, visit.get("plate_nums"));
        assertEquals(2, visit.get("visit_status"));
    }
}
