/*
 * Drives third-party vendor handling with parks whose code is VENDOR_PARK. A device status message
 * for one of its cameras, and an entry and exit reported through the IoT redirect, must reach
 * LocalVendorApiService. The tests search its getDeviceStates, getEnters and getExits lists by
 * serial number or plate. Lanes come from a P2cTestData built fresh from the Spring context on
 * each call. The assertions also require that vendor-park traffic leaves no local order and no
 * camera report keys in Redis, and that an unknown serial number answers 404 and pushes nothing.
 */
package com.ellerix.park.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellerix.base.domain.DeviceStatusMsg;
import com.ellerix.cloudcenter.api.aiot.AliIoTDeviceService;
import com.ellerix.cloudcenter.domain.request.CarEnterRequest;
import com.ellerix.cloudcenter.domain.request.CarExitRequest;
import com.ellerix.cloudcenter.domain.response.p2c.CarEnexResponse;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.service.report.p2c.impl.third.ThirdDeviceStatusService;
import com.ellerix.partner.api.LocalVendorApiService;
import com.ellerix.partner.domain.chaolian.DeviceStateRequest;
import com.ellerix.third.utils.RedisUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/** Parks linked to a third-party vendor (ice.p2c.third.park-link in application.yml). */
@SpringBootTest
class ThirdVendorReportTest {

    /**
     * Every lane here creates a new park row with this code, each with its own config.
     */
    private static final String VENDOR_PARK = "P9VENDOR01";

    @Autowired
    private ThirdDeviceStatusService thirdDeviceStatusService;
    @Autowired
    private AliIoTDeviceService aliIoTDeviceService;
    @Autowired
    private LocalVendorApiService vendor;
    @Autowired
    private RedisUtils redisUtils;
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private ApplicationContext ctx;

    private P2cTestData.Lane vendorLane(int inandoutType) {
        // The park-code overload inserts a park and config on each call, with protocol v3 and the
        // current time as the camera's last update.
        return data().lane(VENDOR_PARK, inandoutType, "v3", new Date());
    }

    private P2cTestData data() {
        // A new helper per call stays cheap, because its constructor only looks up beans.
        return new P2cTestData(ctx);
    }

    /**
     * Re-reads the list up to 50 times, 100 ms apart, for about 5 s, so the list passed in must be
     * one that keeps receiving entries after the call under test returns.
     */
    private static <T> T await(List<T> received, Predicate<T> match) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Optional<T> found = received.stream().filter(match).findFirst();
            if (found.isPresent()) {
                return found.get();
            }
            Thread.sleep(100);
        }
        // Throwing AssertionError instead of returning null makes a missed push fail the test
        // right here.
        throw new AssertionError("第三方未收到");
    }

    @Test
    void anOfflineCameraOfAVendorParkIsPushedToTheVendor() throws Exception {
        P2cTestData.Lane lane = vendorLane(1);
        DeviceStatusMsg msg = new DeviceStatusMsg();
        msg.setSn(lane.camera.getSerialNumber());
        msg.setStatus(0);
        // A fixed time lets statusTime be compared as the same text in the same pattern.
        msg.setDateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2023-11-15 06:13:20"));

        assertTrue(ObjectResponse.isSuccess(thirdDeviceStatusService.deviceStatus(msg)));

        // Unlike the entry and exit checks, this reads the list once, so the push must already be
        // there when deviceStatus returns; otherwise get() throws NoSuchElementException.
        DeviceStateRequest sent = vendor.getDeviceStates().stream().filter(r -> msg.getSn().equals(r.getDeviceCode())).findFirst().get();
        assertEquals(VENDOR_PARK, sent.getParkId());
        assertEquals(lane.camera.getDeviceNo(), sent.getDeviceName());
        assertEquals("1", sent.getDeviceType());
        // Status 0 in the message is expected as the string "0", with device type "1" and the
        // offline remark.
        assertEquals("0", sent.getStatus());
        assertEquals("离线", sent.getRemark());
        assertEquals("2023-11-15 06:13:20", sent.getStatusTime());
    }

    @Test
    void anUnknownCameraIsNotFoundAndNothingIsPushed() {
        DeviceStatusMsg msg = new DeviceStatusMsg();
        // The nanoTime suffix gives a serial number that no inserted device carries.
        msg.setSn("SN-NONE-" + System.nanoTime());
        msg.setStatus(1);

        assertEquals("404", thirdDeviceStatusService.deviceStatus(msg).getCode());
        assertFalse(vendor.getDeviceStates().stream().anyMatch(r -> msg.getSn().equals(r.getDeviceCode())));
    }

    @Test
    void aCarEntersAndLeavesAVendorParkThroughTheVendor() throws Exception {
        P2cTestData.Lane in = vendorLane(1);
        // The exit lane reuses the entry lane's park and config, so both channels sit in the one
        // vendor park.
        P2cTestData.Lane out = data().lane(in.park, in.config, 2, "v3", new Date());
        String plateNum = CarEnexReportTest.plate();

        // Each report is sent under the serial number of the camera on the matching lane.
        P2cBaseResponse<CarEnexResponse> entered = aliIoTDeviceService.redirect(
                P2cTestData.request("car_enter", CarEnexReportTest.enter(plateNum)), in.camera.getSerialNumber());
        P2cBaseResponse<CarEnexResponse> left = aliIoTDeviceService.redirect(
                P2cTestData.request("car_exit", CarEnexReportTest.exit(plateNum)), out.camera.getSerialNumber());

        assertEquals(200, entered.getCode());
        assertEquals(0, entered.getData().getOpenFlag());
        assertEquals(200, left.getCode());
        assertEquals(0, left.getData().getOpenFlag());
        // Entry and exit pushes are awaited and matched by plate.
        CarEnterRequest enter = await(vendor.getEnters(), r -> plateNum.equals(r.getPlateNum()));
        assertEquals(VENDOR_PARK, enter.getParkCode());
        assertEquals(in.channel.getInandoutCode(), enter.getInandoutCode());
        CarExitRequest exit = await(vendor.getExits(), r -> plateNum.equals(r.getPlateNum()));
        assertEquals(out.channel.getInandoutCode(), exit.getInandoutCode());
        // Neither an order_info row for the plate nor a camera:report key for park and lane code
        // may be left behind.
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM order_info WHERE plate_num = ?", Integer.class, plateNum));
        assertFalse(redisUtils.exists("camera:report:enter:" + VENDOR_PARK + "_" + in.channel.getInandoutCode()));
        assertFalse(redisUtils.exists("camera:report:exit:" + VENDOR_PARK + "_" + out.channel.getInandoutCode()));
    }
}
