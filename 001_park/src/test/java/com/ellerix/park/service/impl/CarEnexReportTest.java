/*
 * Sends car entry and exit reports through the device service's redirect entry point, as a lane
 * camera would, and checks the reply together with what the service leaves behind: the order_info
 * row, the lane entries in CacheHandle and the stored enter or exit record. Each test builds its
 * own lane through P2cTestData, or through FeeTestData when a charging rule is needed. It takes a
 * fresh plate from plate(), sends one request built by enter() or exit(), and reads the results
 * back with JdbcTemplate and CacheHandle. The static plate counter is the only state the tests
 * share.
 */
package com.ellerix.park.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellerix.cloudcenter.api.aiot.AliIoTDeviceService;
import com.ellerix.cloudcenter.domain.request.CarEnterRequest;
import com.ellerix.cloudcenter.domain.request.CarExitRequest;
import com.ellerix.cloudcenter.domain.response.QueryOrderFeeResponse;
import com.ellerix.cloudcenter.domain.response.p2c.CarEnexResponse;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.park.mongo.document.EnterRecord;
import com.ellerix.park.mongo.document.ExitRecord;
import com.ellerix.park.service.charge.FeeTestData;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class CarEnexReportTest {

    @Autowired
    private AliIoTDeviceService aliIoTDeviceService;
    @Autowired
    private CacheHandle cacheHandle;
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private ApplicationContext ctx;

    /**
     * Each call builds a new helper over the Spring context, so the tests call it again where
     * needed instead of keeping one.
     */
    private P2cTestData data() {
        return new P2cTestData(ctx);
    }

    /**
     * Epoch seconds, the unit used for enterTime, exitTime and the entry time given to fee.order,
     * where now() - 7200 means two hours ago.
     */
    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Last number handed out by plate(). It is static and atomic, so every test and thread in the
     * run draws from the same sequence.
     */
    private static final AtomicLong LAST_PLATE = new AtomicLong();

    static String plate() {
        // Takes the larger of last + 1 and the clock in 10-microsecond units, so the value
        // strictly rises even when two calls read the same tick. For example, a last value of 41
        // and a clock reading of 41 give 42.
        long next = LAST_PLATE.updateAndGet(last -> Math.max(last + 1, System.nanoTime() / 10000));
        // Only the last five digits are kept, zero-padded: a value of 1234567 gives the prefix
        // followed by 34567, so plates repeat only after 100000 steps.
        return "粤B" + String.format("%05d", next % 100000);
    }

    /**
     * Entry report timestamped now with fixed colour, type and reliability; the image name in.jpg
     * is what the entry test later reads from the enter record.
     */
    static CarEnterRequest enter(String plateNum) {
        CarEnterRequest request = new CarEnterRequest();
        request.setPlateNum(plateNum);
        request.setPlateColor("蓝");
        request.setCarType(1);
        request.setEnterTime(now());
        request.setOpenFlag(0);
        request.setProperty(1);
        request.setTriggerType(1);
        request.setReliability(95);
        request.setMaxImage("in.jpg");
        return request;
    }

    /**
     * Exit counterpart of enter(); out.jpg is the image the free-exit test expects on the exit
     * record.
     */
    static CarExitRequest exit(String plateNum) {
        CarExitRequest request = new CarExitRequest();
        request.setPlateNum(plateNum);
        request.setPlateColor("蓝");
        request.setCarType(1);
        request.setExitTime(now());
        request.setOpenFlag(0);
        request.setProperty(1);
        request.setTriggerType(1);
        request.setReliability(95);
        request.setMaxImage("out.jpg");
        return request;
    }

    @Test
    void aTemporaryCarEntersWithAnOrderAWelcomeAndAnEntryRecord() throws Exception {
        // Entry tests use lane type 1 and exit tests use type 2.
        P2cTestData.Lane lane = data().lane(1, "v3", new Date());
        data().spaces(lane.park);
        String plateNum = plate();

        // The serial number picks the camera, and through it the lane and park that the report is
        // booked against.
        P2cBaseResponse<CarEnexResponse> response = aliIoTDeviceService.redirect(P2cTestData.request("car_enter", enter(plateNum)),
                lane.camera.getSerialNumber());

        assertEquals(200, response.getCode());
        CarEnexResponse reply = response.getData();
        assertEquals(1, reply.getOpenFlag());
        assertEquals(plateNum + "/临时车/欢迎光临", reply.getShow());
        // The reply's order number ties the reply to both the order_info row and the enter record.
        Map<String, Object> order = jdbc.queryForMap("SELECT * FROM order_info WHERE order_num = ?", reply.getOrderNum());
        assertEquals(plateNum, order.get("plate_num"));
        // Status 1 while the car is inside; the free-exit test expects 2 once the order is closed.
        assertEquals(1, order.get("service_status"));
        EnterRecord record = data().record(EnterRecord.class, plateNum);
        assertEquals(reply.getOrderNum(), record.getOrderNum());
        assertEquals(lane.channel.getInandoutCode(), record.getChannelId());
        assertEquals("in.jpg", record.getImage());
    }

    @Test
    void aLaneClosedToTemporaryCarsHoldsTheCarAndKeepsItsRecognition() {
        P2cTestData.Lane lane = data().lane(1, "v3", new Date());
        // Turns off temporary cars for this lane directly in the table, so the following entry
        // report is refused.
        jdbc.update("UPDATE park_inoutdevice SET is_allow_tempcarrun = 0 WHERE id = ?", lane.channel.getId());
        String plateNum = plate();

        P2cBaseResponse<CarEnexResponse> response = aliIoTDeviceService.redirect(P2cTestData.request("car_enter", enter(plateNum)),
                lane.camera.getSerialNumber());

        assertEquals(0, response.getData().getOpenFlag());
        assertEquals(plateNum + "/临时车/禁止通行", response.getData().getShow());
        assertEquals("临时车禁止通行", response.getData().getSay());
        // A refused car gets no order.
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM order_info WHERE plate_num = ?", Integer.class, plateNum));
        // The refused recognition stays cached as the lane's entrance under the park and channel
        // codes.
        assertEquals(plateNum, cacheHandle.getEntrance(lane.park.getParkCode(), lane.channel.getInandoutCode()).getPlateNum());
    }

    @Test
    void aCarThatOwesAFeeWaitsAtTheExitWithTheFeeCached() {
        FeeTestData fee = new FeeTestData(ctx, 1);
        // Both exit-fee tests set up the same rule and differ only in how long ago the car
        // entered.
        fee.naturalDayRule("N" + fee.key, true, 2f, 60, 15, 20f);
        P2cTestData.Lane lane = data().feeLane(fee, 2);
        String plateNum = plate();
        // Entered 7200 s ago, long enough that this rule charges a fee; the free-time test uses
        // 300 s.
        OrderInfo order = fee.order(plateNum, now() - 7200);

        P2cBaseResponse<CarEnexResponse> response = aliIoTDeviceService.redirect(P2cTestData.request("car_exit", exit(plateNum)),
                lane.camera.getSerialNumber());

        assertEquals(200, response.getCode());
        assertEquals(0, response.getData().getOpenFlag());
        // The fee computed at the exit is cached per park and channel, and its unpaid price must
        // be above zero.
        QueryOrderFeeResponse channelFee = cacheHandle.getChannelFee(fee.park.getParkCode(), lane.channel.getInandoutCode());
        assertEquals(order.getOrderNum(), channelFee.getOrderNum());
        assertTrue(Double.parseDouble(channelFee.getUnpayPrice()) > 0);
        // The screen text must quote the cached price verbatim, so the price format in the cache
        // and in the message must agree.
        assertTrue(response.getData().getShow().contains("请缴费" + channelFee.getUnpayPrice() + "元"));
        assertEquals(order.getOrderNum(), cacheHandle.getExit(fee.park.getParkCode(), lane.channel.getInandoutCode()).getOrderNum());
        // The order stays at status 1 while the fee is unpaid.
        assertEquals(1, jdbc.queryForObject("SELECT service_status FROM order_info WHERE order_num = ?", Integer.class, order.getOrderNum()));
    }

    @Test
    void aCarWithinTheFreeTimeLeavesAndItsOrderIsClosed() throws Exception {
        FeeTestData fee = new FeeTestData(ctx, 1);
        fee.naturalDayRule("N" + fee.key, true, 2f, 60, 15, 20f);
        P2cTestData.Lane lane = data().feeLane(fee, 2);
        String plateNum = plate();
        // Entered 300 s ago, inside this rule's free time, so the gate opens without payment.
        OrderInfo order = fee.order(plateNum, now() - 300);

        P2cBaseResponse<CarEnexResponse> response = aliIoTDeviceService.redirect(P2cTestData.request("car_exit", exit(plateNum)),
                lane.camera.getSerialNumber());

        assertEquals(1, response.getData().getOpenFlag());
        assertEquals(order.getOrderNum(), response.getData().getOrderNum());
        assertEquals(2, jdbc.queryForObject("SELECT service_status FROM order_info WHERE order_num = ?", Integer.class, order.getOrderNum()));
        // The lane's exit entry is cleared once the car has left.
        assertNull(cacheHandle.getExit(fee.park.getParkCode(), lane.channel.getInandoutCode()));
        ExitRecord record = data().record(ExitRecord.class, plateNum);
        assertEquals(order.getOrderNum(), record.getOrderNum());
        assertEquals("out.jpg", record.getImage());
    }

    @Test
    void aCarWithoutAnEntryIsHeldAtTheExit() {
        // No order exists for this plate on this lane.
        P2cTestData.Lane lane = data().lane(2, "v3", new Date());
        String plateNum = plate();

        P2cBaseResponse<CarEnexResponse> response = aliIoTDeviceService.redirect(P2cTestData.request("car_exit", exit(plateNum)),
                lane.camera.getSerialNumber());

        assertEquals(0, response.getData().getOpenFlag());
        assertEquals(plateNum + "/无入场记录/请等待人工确认", response.getData().getShow());
        // The unknown car is still cached at the exit so it can be confirmed by hand, even though
        // no order is created.
        assertNotNull(cacheHandle.getExit(lane.park.getParkCode(), lane.channel.getInandoutCode()));
        List<?> none = jdbc.queryForList("SELECT id FROM order_info WHERE plate_num = ?", plateNum);
        assertTrue(none.isEmpty());
    }
}
