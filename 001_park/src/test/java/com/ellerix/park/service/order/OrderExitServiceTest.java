/*
 * Exercises three exit services: the full exit with payments, the simple exit, and the exit that
 * takes a CarExitRequest with no separate park code. Each test seeds a park, lanes, regions and an
 * open order through the support helpers and calls one service. It then checks order_info,
 * order_car_info, payment, region and free-space tables, and in some cases the message listened
 * for on the parkToWebscoket queue. The row helper reads one row back and count reads back a
 * single number, so count also reads a status or a duration, not only COUNT(*).
 */
package com.ellerix.park.service.order;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellerix.cloudcenter.api.order.CarOrderExitService;
import com.ellerix.cloudcenter.api.order.OrderExitService;
import com.ellerix.cloudcenter.api.order.OrderSimpleExitService;
import com.ellerix.cloudcenter.domain.request.CarExitRequest;
import com.ellerix.cloudcenter.domain.request.ExitCommonRequest;
import com.ellerix.cloudcenter.domain.request.ExitRequest;
import com.ellerix.cloudcenter.domain.request.SimpleExitRequest;
import com.ellerix.common.domain.response.ObjectResponse;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class OrderExitServiceTest extends OrderTestSupport {

    @Autowired
    private OrderExitService orderExitService;
    @Autowired
    private OrderSimpleExitService orderSimpleExitService;
    @Autowired
    private CarOrderExitService carOrderExitService;

    @Test
    void pncExitClosesTheOrderRecordsLanePaymentsArrearsAndFamilyTime() throws Exception {
        Park park = park(0, 2);
        String lane = lane(park.id, null, 2, 0);
        String plateNum = plate();
        String orderId = "L" + uid();
        // The seeded order was entered an hour before and carries orderId as its local id, and the
        // exit request reuses orderId to refer to it.
        String orderNum = order(park.id, plateNum, now() - 3600, null, orderId);
        // The family car row is for the current month, formatted yyyy-MM, with 600 of duration
        // recharged and all 600 still remaining.
        jdbc.update("INSERT INTO ice_family_car (park_id, plate_num, recharge_month, recharge_duration, elapsed_duration,"
                + " remaining_duration, process_status, status) VALUES (?, ?, ?, 600, 0, 600, 1, 1)",
                park.id, plateNum, new SimpleDateFormat("yyyy-MM").format(new Date()));
        ExitRequest request = new ExitRequest();
        request.setParkId(park.id);
        request.setOrderId(orderId);
        request.setChannelId(lane);
        request.setPlateNum(plateNum);
        request.setType(1);
        request.setCarType(1);
        request.setExitTime(now());
        // Of the total 10, 6 is paid and 1 is discounted, which leaves 3 neither paid nor
        // discounted; the test then expects an order_notpay row for the order.
        request.setTotalAmount("10");
        request.setPaidAmount("6");
        request.setDiscountAmount("1");
        ExitCommonRequest.PaidInfo paid = new ExitCommonRequest.PaidInfo();
        // Two uid values are joined into the trade number, which is later the only key used to
        // find the stored payment row.
        paid.setTradeNo("TN" + uid() + uid());
        paid.setPayWay(2);
        paid.setTotalAmount("7");
        paid.setPaidAmount("6");
        paid.setDiscountAmount("1");
        request.setPaidInfo(Collections.singletonList(paid));
        request.setExitImage("out.jpg");
        request.setFamilyCarDuration(60);
        // The queue is opened before the exit call so that the message sent during it can be
        // caught.
        BlockingQueue<String> screen = listen("parkToWebscoket");

        ObjectResponse<?> result = orderExitService.exit(request, park.code);

        assertEquals("200", result.getCode());
        assertEquals(orderNum, ((Map<?, ?>) result.getData()).get("orderNum"));
        Map<String, Object> order = row("SELECT * FROM order_info WHERE order_num = ?", orderNum);
        assertEquals(2, order.get("service_status"));
        assertEquals("10", order.get("total_price"));
        assertEquals(lane, order.get("exit_channel_id"));
        assertTrue(((String) row("SELECT exit_image FROM order_car_info WHERE order_num = ?", orderNum).get("exit_image"))
                .endsWith("/out.jpg"));
        // The payment row is found by the trade number from PaidInfo, and its paid_price is the 6
        // sent in that entry.
        assertEquals("6", row("SELECT paid_price FROM order_pay WHERE trade_no = ?", paid.getTradeNo()).get("paid_price"));
        // count returns the status column of the order_notpay row here, and the test expects 1.
        assertEquals(1, count("SELECT status FROM order_notpay WHERE order_num = ?", orderNum));
        // count returns remaining_duration here: the 600 seeded, minus the 60 family car duration
        // from the request, gives 540.
        assertEquals(540, count("SELECT remaining_duration FROM ice_family_car WHERE park_id = ?", park.id));
        assertNotNull(poll(screen, orderNum));
    }

    @Test
    void pncExitWithoutALaneIsRefused() {
        // No channel, plate or times are set, and the service is expected to answer 400.
        ExitRequest request = new ExitRequest();
        request.setParkId(park(0, 2).id);
        request.setOrderId("L" + uid());

        assertEquals("400", orderExitService.exit(request, "P").getCode());
    }

    @Test
    void pncSubRegionEntryAddsTheParentRegionSubOrder() {
        Park park = park(1, 2);
        // The sub region is created beneath the parent region. The lane sits in the sub region,
        // while the order was opened in the parent.
        long parent = region(park.id, 0, 1);
        long sub = region(park.id, parent, 2);
        String lane = lane(park.id, sub, 1, 0);
        String plateNum = plate();
        String orderId = "L" + uid();
        String orderNum = order(park.id, plateNum, now() - 3600, parent, orderId);
        ExitRequest request = new ExitRequest();
        request.setParkId(park.id);
        request.setOrderId(orderId);
        request.setChannelId(lane);
        request.setPlateNum(plateNum);
        request.setType(1);
        request.setCarType(1);
        request.setExitTime(now());

        // Leaving through the sub-region lane is expected to add one order_son_info row for the
        // parent region and one for the sub region.
        assertEquals("200", orderExitService.exit(request, park.code).getCode());
        assertEquals(1, count("SELECT COUNT(*) FROM order_son_info WHERE order_num = ? AND region_id = ?", orderNum, parent));
        assertEquals(1, count("SELECT COUNT(*) FROM order_son_info WHERE order_num = ? AND region_id = ?", orderNum, sub));
    }

    @Test
    void simpleExitClosesTheOrderOnceAndRefusesTheRepeat() {
        Park park = park(0, 2);
        String lane = lane(park.id, null, 2, 0);
        String plateNum = plate();
        String orderId = "L" + uid();
        String orderNum = order(park.id, plateNum, now() - 3600, null, orderId);
        SimpleExitRequest request = new SimpleExitRequest();
        request.setParkId(park.id);
        request.setOrderId(orderId);
        request.setChannelId(lane);
        request.setPlateNum(plateNum);
        request.setExitTime(now());
        request.setExitImage("out.jpg");
        request.setTotalAmount("0");
        request.setPaidAmount("0");
        request.setDiscountAmount("0");

        assertEquals("200", orderSimpleExitService.exit(request, park.code).getCode());
        Map<String, Object> order = row("SELECT * FROM order_info WHERE order_num = ?", orderNum);
        assertEquals(2, order.get("service_status"));
        // The stored exit_time must equal the request's exitTime; it is read as a Number and
        // widened to long before comparing.
        assertEquals(request.getExitTime(), ((Number) order.get("exit_time")).longValue());
        Map<String, Object> car = row("SELECT * FROM order_car_info WHERE order_num = ?", orderNum);
        // exit_no is expected to be the lane code with the prefix 通道.
        assertEquals("通道" + lane, car.get("exit_no"));
        assertTrue(((String) car.get("exit_image")).startsWith(park.code + "/image/"));

        // Sending the same request again, after the order has reached service_status 2, is refused
        // with 405.
        assertEquals("405", orderSimpleExitService.exit(request, park.code).getCode());
    }

    @Test
    void masterLaneExitClosesTheOrderFreesTheRegionSpaceAndRecordsTheTrack() throws Exception {
        Park park = park(1, 1);
        long outer = region(park.id, 0, 1);
        // The lane lies in the outer region, and after the exit the test expects that region's
        // real_free_park to read 11.
        String lane = lane(park.id, outer, 2, 1);
        String plateNum = plate();
        String orderNum = order(park.id, plateNum, now() - 3600, outer, null);
        BlockingQueue<String> screen = listen("parkToWebscoket");

        // This service takes no separate park code; parkId and parkCode come from the request
        // built by exitRequest.
        ObjectResponse<Map<String, Object>> result = carOrderExitService.exit(exitRequest(park, lane, plateNum));

        assertEquals(orderNum, result.getData().get("orderNum"));
        Map<String, Object> order = row("SELECT * FROM order_info WHERE order_num = ?", orderNum);
        assertEquals(2, order.get("service_status"));
        // paid_price is the string 5, taken from the request's paid amount.
        assertEquals("5", order.get("paid_price"));
        assertEquals(lane, row("SELECT exit_channel_id FROM order_car_info WHERE order_num = ?", orderNum).get("exit_channel_id"));
        assertEquals(11, count("SELECT real_free_park FROM park_region WHERE id = ?", outer));
        assertEquals(1, count("SELECT COUNT(*) FROM order_track WHERE order_num = ? AND record_type = 2", orderNum));
        String shown = poll(screen, orderNum);
        assertNotNull(shown);
        // The queued message carries recordType 2, the same value as the order_track row written
        // for this exit.
        assertTrue(shown.contains("\"recordType\":2"));
    }

    @Test
    void singleLaneExitFreesAParkSpaceAndACarWithoutOrderIsRefused() {
        Park park = park(0, 1);
        String lane = lane(park.id, null, 2, 0);
        String plateNum = plate();
        String orderNum = order(park.id, plateNum, now() - 3600, null, null);

        assertEquals(orderNum, carOrderExitService.exit(exitRequest(park, lane, plateNum)).getData().get("orderNum"));
        assertEquals(2, count("SELECT service_status FROM order_info WHERE order_num = ?", orderNum));
        // With no region on the lane or the order, the test expects the park-wide real_free_space
        // in ice_park_freespace to read 11.
        assertEquals(11, count("SELECT real_free_space FROM ice_park_freespace WHERE park_id = ?", park.id));

        // A freshly made plate has no order in the park, so an exit at the same lane answers 404.
        assertEquals("404", carOrderExitService.exit(exitRequest(park, lane, plate())).getCode());
    }

    /**
     * Builds a CarExitRequest that pays its whole total, 5 of 5 with no discount. The lane is
     * named by its code and by a name made from 出口 followed by the code.
     */
    private CarExitRequest exitRequest(Park park, String lane, String plateNum) {
        CarExitRequest request = new CarExitRequest();
        request.setParkId(park.id);
        request.setParkCode(park.code);
        request.setInandoutCode(lane);
        request.setInandoutName("出口" + lane);
        request.setPlateNum(plateNum);
        request.setType(1);
        request.setExitTime(now());
        request.setTotalAmount("5");
        request.setPaidAmount("5");
        request.setDiscountAmount("0");
        request.setMaxImage("out.jpg");
        request.setExitWay(1);
        return request;
    }
}
