/*
 * Spring Boot integration tests for OrderService. They cover entry and exit lists and details,
 * in-park lookups and counts, fuzzy plate matching, batch exit, made plates, live-car import and
 * time-based counts. Each test seeds a park and orders through OrderTestSupport, calls the
 * service, and checks both the response and the rows it changed. The batch-exit test also
 * subscribes to the park's MQTT down topic before the call, so that it can see the message the
 * service publishes.
 */
package com.ellerix.park.service.order;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellerix.cloudcenter.api.order.OrderService;
import com.ellerix.cloudcenter.domain.request.OrderAddRequest;
import com.ellerix.cloudcenter.domain.request.OrderQueryRequest;
import com.ellerix.cloudcenter.domain.response.EnterCarDto;
import com.ellerix.cloudcenter.domain.response.ExitCarDto;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.config.MqttConfig;
import com.ellerix.park.domain.entity.MadePlate;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class OrderServiceTest extends OrderTestSupport {

    @Autowired
    private OrderService orderService;
    @Autowired
    private MqttConfig mqttConfig;

    /**
     * Closes an order directly in order_info. The paid and total prices are both set to paid.
     */
    private void leave(String orderNum, long exitTime, String paid) {
        jdbc.update("UPDATE order_info SET service_status = 2, exit_time = ?, paid_price = ?, total_price = ? WHERE order_num = ?",
                exitTime, paid, paid, orderNum);
    }

    /**
     * The detail methods take the order's row id, so this looks it up from the order number.
     */
    private long id(String orderNum) {
        return jdbc.queryForObject("SELECT id FROM order_info WHERE order_num = ?", Long.class, orderNum);
    }

    @Test
    void enterAndExitListsCountAndDetailTheParksOrders() {
        Park park = park(0, 1);
        String inPark = order(park.id, plate(), now() - 600, null, null);
        String left = order(park.id, plate(), now() - 3600, null, null);
        // The left order parks from now-3600 to now-60, so its park time is 3600 - 60 = 3540
        // seconds.
        leave(left, now() - 60, "3");
        // A made-plate row for the in-park order. The entry list is expected to report it with
        // reliability 1.
        jdbc.update("INSERT INTO ice_made_plate (park_id, order_num, plate_num, new_plate_num, status) VALUES (?, ?, 'x', 'y', 0)",
                park.id, inPark);
        OrderQueryRequest query = new OrderQueryRequest();
        query.setParkCode(park.code);
        query.setStartTime(new Date((now() - 7200) * 1000));
        query.setEndTime(new Date((now() + 60) * 1000));
        query.setPageNo(1);
        query.setPageSize(10);

        // The order that has left is not counted among entries, so the count is 1 even though both
        // orders entered inside the window.
        assertEquals(1, orderService.countEnterCarList(query).getData().get("count"));
        List<EnterCarDto> entered = orderService.getEnterCarList(query).getData();
        assertEquals(1, entered.size());
        assertEquals(inPark, entered.get(0).getOrderNum());
        assertEquals(1, entered.get(0).getReliability());
        // The enter name comes back as the enter_no that order() writes into order_car_info.
        assertEquals("入口", orderService.getEnterCarDetail(park.code, id(inPark)).getData().getEnterName());
        assertEquals(1, orderService.countExitCarList(query).getData().get("count"));
        List<ExitCarDto> exited = orderService.getExitCarList(query).getData();
        assertEquals(left, exited.get(0).getOrderNo());
        assertEquals("3", exited.get(0).getPaidPrice());
        ExitCarDto detail = orderService.getExitCarDetail(park.code, id(left)).getData();
        assertEquals(left, detail.getOrderNo());
        assertTrue(detail.getParkTime() >= 3540);
    }

    @Test
    void carsInTheParkAreFoundCountedAndAnUnknownParkIsRefused() {
        Park park = park(0, 1);
        String plateNum = plate();
        String orderNum = order(park.id, plateNum, now() - 600, null, null);
        order(park.id, plate(), now() - 300, null, null);

        assertEquals(orderNum, orderService.findInPark(plateNum, park.code).getData().getOrderNum());
        assertEquals(2, orderService.countEnterCar(park.id).getData());
        assertEquals(2, orderService.getInParkNum(park.id).getData().getInParkNum());
        // The expected 10 matches the free_space in the row that park() inserts, which has 10 free
        // of 20.
        assertEquals(10, orderService.getInParkNum(park.id).getData().getParkSpaceNum());
        // "P" plus six digits is shorter than any "P10" code from park(), so no test park can have
        // this code.
        assertEquals("400", orderService.findInPark(plateNum, "P" + uid()).getCode());
    }

    @Test
    void fuzzyPlateSearchMatchesAMisreadPlateOnlyAtAFuzzyLane() {
        Park park = park(0, 1);
        String fuzzyLane = lane(park.id, null, 2, 0);
        // Only this exit lane is switched to fuzzy matching. The second lane keeps the defaults,
        // so the same misread plate gives 404 there.
        jdbc.update("UPDATE park_inoutdevice SET is_open_vaguetype = 1, vaguetype = 0 WHERE inandout_code = ?", fuzzyLane);
        String exactLane = lane(park.id, null, 2, 0);
        String plateNum = plate();
        // Replaces the first character of the plate with another province character.
        String misread = "沪" + plateNum.substring(1);
        String orderNum = order(park.id, plateNum, now() - 600, null, null);

        assertEquals(orderNum, orderService.fuzzyPlate(park.id, fuzzyLane, misread).getData().getOrderNum());
        assertEquals("404", orderService.fuzzyPlate(park.id, exactLane, misread).getCode());
        // The plate has seven characters, so this replaces the last one with Z.
        String oneWrong = plateNum.substring(0, 6) + "Z";
        assertEquals(orderNum, orderService.fuzzyOrderPlate(park.id, oneWrong, 1, 1).getData().getOrderNum());
        // Once the order has left, fuzzyOutPlate is expected to find it by the same misread plate.
        leave(orderNum, now(), "0");
        assertEquals(orderNum, orderService.fuzzyOutPlate(park.id, misread).getData().getOrderNum());
    }

    @Test
    void batchExitClosesTheOrdersGivesTheSpacesBackAndTellsThePncPark() throws Exception {
        Park park = park(0, 2);
        String orderId = "L" + uid();
        String first = order(park.id, plate(), now() - 600, null, orderId);
        String second = order(park.id, plate(), now() - 300, null, "L" + uid());
        BlockingQueue<String> downs = new LinkedBlockingQueue<>();
        MqttClient client = new MqttClient(mqttConfig.getBrokerUrl(), "park-i10-sub-" + uid(), new MemoryPersistence());
        client.connect();
        try {
            // The subscription is made before batchExitOrder runs, so the service's publish on
            // pubTopic/parkCode/ at QoS 1 cannot arrive before anyone is listening.
            client.subscribe(mqttConfig.getPubTopic() + "/" + park.code + "/", 1,
                    (topic, message) -> downs.add(new String(message.getPayload(), StandardCharsets.UTF_8)));

            assertEquals("200", orderService.batchExitOrder(Arrays.asList(first, second), null, "admin").getCode());

            // Waits up to 10 seconds. The message must name the action and the first order's local
            // order number.
            String down = downs.poll(10, TimeUnit.SECONDS);
            assertNotNull(down);
            assertTrue(down.contains("batchSetExit") && down.contains(orderId));
        } finally {
            client.disconnect();
            client.close();
        }
        assertEquals(2, count("SELECT COUNT(*) FROM order_info WHERE park_id = ? AND service_status = 4 AND odd_status = 4", park.id));
        assertEquals(2, count("SELECT COUNT(*) FROM order_car_info WHERE order_num IN (?, ?) AND exit_way = 4", first, second));
        // Each of the two exited cars gives a space back, taking free_space from 10 to 12.
        assertEquals(12, count("SELECT free_space FROM ice_park_freespace WHERE park_id = ?", park.id));
        // An empty list of order numbers is refused with code 400.
        assertEquals("400", orderService.batchExitOrder(Collections.emptyList(), null, "admin").getCode());
    }

    @Test
    void madePlateIsAddedOnceThenUpdatedAndFound() {
        Park park = park(0, 1);
        String orderNum = order(park.id, plate(), now(), null, null);
        MadePlate madePlate = new MadePlate();
        madePlate.setParkId(park.id);
        madePlate.setOrderNum(orderNum);
        madePlate.setPlateNum("京T0000A");
        madePlate.setNewPlateNum("京T0000B");
        // The second call uses the same order number, so it is expected to update the one row and
        // not add a second.
        orderService.addMadePlate(madePlate);
        madePlate.setNewPlateNum("京T0000C");
        orderService.addMadePlate(madePlate);

        assertEquals(1, count("SELECT COUNT(*) FROM ice_made_plate WHERE order_num = ?", orderNum));
        assertEquals("京T0000C", orderService.findMadePlateByOrderNum(orderNum).getData().getNewPlateNum());
    }

    @Test
    void liveCarImportReplacesTheCarsInTheParkAndRecountsTheSpaces() {
        Park park = park(0, 1);
        String plateNum = plate();
        String old = order(park.id, plateNum, now() - 7200, null, null);
        com.ellerix.park.domain.entity.park.Park target = new com.ellerix.park.domain.entity.park.Park();
        target.setId(park.id);
        List<OrderAddRequest> cars = Arrays.asList(liveCar(plateNum), liveCar(plate()));

        // The replace flag is true. The existing order with the same plate is expected to get
        // odd_status 3, and both imported cars are expected to become new in-park orders with
        // enter_way 4.
        ObjectResponse<?> result = orderService.batchAddLiveCar(cars, true, target, "admin", null);

        assertEquals("200", result.getCode());
        assertEquals(3, count("SELECT odd_status FROM order_info WHERE order_num = ?", old));
        assertEquals(2, count("SELECT COUNT(*) FROM order_info o JOIN order_car_info c ON c.order_num = o.order_num"
                + " WHERE o.park_id = ? AND o.service_status = 1 AND c.enter_way = 4", park.id));
        // Two cars are in the park out of a total of 20, so real_free_space is recounted to 20 - 2
        // = 18.
        assertEquals(18, count("SELECT real_free_space FROM ice_park_freespace WHERE park_id = ?", park.id));
    }

    @Test
    void countsOfCreatedLiveAndLeftOrders() {
        Park park = park(0, 1);
        String since = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 60_000));
        String later = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 60_000));
        String a = order(park.id, plate(), now(), null, null);
        order(park.id, plate(), now(), null, null);
        // Puts both create times at the database's current time, so they fall after since and
        // before later.
        jdbc.update("UPDATE order_info SET create_time = NOW() WHERE park_id = ?", park.id);
        // A far-past exit second from the random uid, spaced by 10 (1,001,000,000 to
        // 1,009,999,980). This makes the one-second window of getExitCarNums unlikely to catch
        // other rows, since that query is not limited to a park.
        long exitTime = 1_000_000_000L + Long.parseLong(uid()) * 10;
        leave(a, exitTime, "0");

        assertEquals(2, orderService.getCountBy(park.id, since).getData());
        // The order a has left, so only one is still live before later.
        assertEquals(1, orderService.getLiveCountBy(park.id, later).getData());
        assertEquals(1, orderService.getExitCarNums(exitTime, exitTime + 1).getData());
    }

    /**
     * A car to import: type 1, car type 1, entered a minute ago.
     */
    private OrderAddRequest liveCar(String plateNum) {
        OrderAddRequest request = new OrderAddRequest();
        request.setPlateNum(plateNum);
        request.setType(1);
        request.setCarType(1);
        request.setEnterTime(now() - 60);
        return request;
    }
}
