/*
 * Drives the order entry service inside a running Spring context and checks what it writes to the
 * database tables and sends to a listened message queue. Each test first builds its own park, lane
 * and plate through the support helpers. It then sends an EnterRequest built by request and reads
 * back order_info, order_car_info and related tables. The cases are a first entry, a second entry
 * of a plate that already has an order, and an entry at a lane that was never created.
 */
package com.ellerix.park.service.order;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellerix.cloudcenter.api.order.OrderEnterService;
import com.ellerix.cloudcenter.domain.request.EnterRequest;
import com.ellerix.common.domain.response.ObjectResponse;

import java.util.Map;
import java.util.concurrent.BlockingQueue;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class OrderEnterServiceTest extends OrderTestSupport {

    @Autowired
    private OrderEnterService orderEnterService;

    /**
     * Builds an entry request with a fresh local order id that starts with L, so each call makes a
     * distinct order. The image is a bare file name, and the service is expected to turn it into a
     * path under the park's image folder.
     */
    private EnterRequest request(Park park, String lane, String plateNum) {
        EnterRequest request = new EnterRequest();
        request.setParkId(park.id);
        request.setOrderId("L" + uid());
        request.setChannelId(lane);
        request.setPlateNum(plateNum);
        request.setType(1);
        request.setCarType(1);
        request.setEnterTime(now());
        request.setNoneEnterFlag(false);
        request.setEnterImage("in.jpg");
        request.setInoutEvent(1);
        return request;
    }

    @Test
    void pncEntryWritesTheOrderUnderTheParksOrderIdAndShowsIt() throws Exception {
        Park park = park(0, 2);
        String lane = lane(park.id, null, 1, 0);
        EnterRequest request = request(park, lane, plate());
        // The queue is opened before enter is called so that a message sent during the call can be
        // caught; poll later looks for one that names the new order number.
        BlockingQueue<String> screen = listen("parkToWebscoket");

        ObjectResponse<Map<String, Object>> result = orderEnterService.enter(request, park.code);

        assertEquals("200", result.getCode());
        // The local order id sent in the request is expected back in the response beside the
        // generated orderNum, and it is stored as local_order_num.
        assertEquals(request.getOrderId(), result.getData().get("orderId"));
        String orderNum = (String) result.getData().get("orderNum");
        Map<String, Object> order = row("SELECT * FROM order_info WHERE order_num = ?", orderNum);
        assertEquals(request.getOrderId(), order.get("local_order_num"));
        assertEquals(1, order.get("service_status"));
        assertEquals(lane, order.get("enter_channel_id"));
        String image = (String) row("SELECT enter_image FROM order_car_info WHERE order_num = ?", orderNum).get("enter_image");
        // The stored image is the bare name from the request, rewritten into a path that starts
        // with the park code and /image/ and ends with /in.jpg.
        assertTrue(image.startsWith(park.code + "/image/") && image.endsWith("/in.jpg"));
        assertNotNull(poll(screen, orderNum));
    }

    @Test
    void repeatedEntryClosesTheOldOrderAndBlacklistsThePlate() throws Exception {
        Park park = park(0, 2);
        String lane = lane(park.id, null, 1, 0);
        String plateNum = plate();
        // An earlier order for the same plate, entered 600 seconds before, is what makes the next
        // entry a repeat.
        String oldOrder = order(park.id, plateNum, now() - 600, null, "L" + uid());

        orderEnterService.enter(request(park, lane, plateNum), park.code);

        Map<String, Object> old = row("SELECT * FROM order_info WHERE order_num = ?", oldOrder);
        assertEquals(4, old.get("service_status"));
        assertEquals(3, old.get("odd_status"));
        assertEquals(1, count("SELECT COUNT(*) FROM reenter_record WHERE order_num = ?", oldOrder));
        // Both checks go through awaitCount rather than count, and each expects exactly one row
        // for this park: a blacklist row for the plate and an ice_sendinfo row with service type
        // 8.
        assertEquals(1, awaitCount("SELECT COUNT(*) FROM blacklist WHERE park_id = ? AND plate = ? AND operate_type = 2 AND status = 0",
                park.id, plateNum));
        assertEquals(1, awaitCount("SELECT COUNT(*) FROM ice_sendinfo WHERE park_id = ? AND service_type = 8", park.id));
    }

    @Test
    void entryAtAnUnknownLaneIsRefused() {
        Park park = park(0, 2);
        // The lane code is a fresh id that was never created as a lane, so the service answers 402
        // and writes no order for the park.
        ObjectResponse<Map<String, Object>> result = orderEnterService.enter(request(park, "L" + uid(), plate()), park.code);

        assertEquals("402", result.getCode());
        assertEquals(0, count("SELECT COUNT(*) FROM order_info WHERE park_id = ?", park.id));
    }
}
