/*
 * Sends camera lane events through the IoT device service's redirect entry point, keyed by camera
 * serial number, and checks the orders, payments, opening records, caches and camera commands they
 * produce. P2cTestData and FeeTestData build the parks, lanes and fee rules. Commands sent to a
 * camera are read back as files in the configured IoT local directory. Plates come from the
 * CarEnexReportTest helpers, and each test queries the database by its own plate.
 */
package com.ellerix.park.service.impl;

import static com.ellerix.park.service.impl.CarEnexReportTest.enter;
import static com.ellerix.park.service.impl.CarEnexReportTest.exit;
import static com.ellerix.park.service.impl.CarEnexReportTest.now;
import static com.ellerix.park.service.impl.CarEnexReportTest.plate;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellerix.basics.domain.entity.device.ParkDevice;
import com.ellerix.cloudcenter.api.MockCarEnexService;
import com.ellerix.cloudcenter.api.aiot.AliIoTDeviceService;
import com.ellerix.cloudcenter.api.report.ModifyExitPlateService;
import com.ellerix.cloudcenter.domain.request.CarEnterRequest;
import com.ellerix.cloudcenter.domain.request.p2c.CompleteOrderRequest;
import com.ellerix.cloudcenter.domain.request.p2c.RemoteEnterRequest;
import com.ellerix.cloudcenter.domain.request.p2c.RemoteExitRequest;
import com.ellerix.cloudcenter.domain.response.p2c.CarEnexResponse;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.park.mongo.document.ExitRecord;
import com.ellerix.park.service.charge.FeeTestData;
import com.ellerix.park.service.handle.P2cOperHandle;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class LaneEventReportTest {

    @Autowired
    private AliIoTDeviceService aliIoTDeviceService;
    @Autowired
    private MockCarEnexService mockCarEnexService;
    @Autowired
    private ModifyExitPlateService modifyExitPlateService;
    @Autowired
    private P2cOperHandle p2cOperHandle;
    @Autowired
    private CacheHandle cacheHandle;
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private ApplicationContext ctx;
    @Value("${iot.local-dir}")
    private String iotDir;

    private P2cTestData data() {
        return new P2cTestData(ctx);
    }

    /**
     * Adds a natural-day fee rule before creating the lane with argument 2, as the exit tests use,
     * so an older order leaving here is charged.
     */
    private P2cTestData.Lane chargedExit(FeeTestData fee) {
        fee.naturalDayRule("N" + fee.key, true, 2f, 60, 15, 20f);
        return data().feeLane(fee, 2);
    }

    /**
     * A command counts as sent when the camera's folder under the IoT directory holds a file named
     * with the command followed by a dash. list returns null for a missing folder, which counts as
     * not sent.
     */
    private boolean sent(String sn, String cmd) {
        String[] files = new File(iotDir, sn).list();
        return files != null && Arrays.stream(files).anyMatch(f -> f.startsWith(cmd + "-"));
    }

    /**
     * queryForMap needs exactly one matching row, so a second opening record for the same park and
     * type fails the test.
     */
    private Map<String, Object> opening(String parkCode, int recordType) {
        return jdbc.queryForMap("SELECT * FROM ice_opening_record WHERE park_code = ? AND record_type = ?", parkCode, recordType);
    }

    @Test
    void aRemoteOpenAtTheEntranceEntersTheRecognisedCarAndRecordsTheOpening() {
        FeeTestData fee = new FeeTestData(ctx, 1);
        P2cTestData.Lane lane = data().feeLane(fee, 1);
        String plateNum = plate();
        CarEnterRequest recognised = enter(plateNum);
        recognised.setParkId(fee.park.getId());
        recognised.setParkCode(fee.park.getParkCode());
        recognised.setInandoutCode(lane.channel.getInandoutCode());
        recognised.setInandoutName(lane.channel.getInandoutName());
        // The car recognised at the entrance is cached for this lane. The remote open carries a
        // different plate, but the order should use the recognised plate.
        cacheHandle.setEntrance(fee.park.getParkCode(), lane.channel.getInandoutCode(), recognised);
        RemoteEnterRequest remote = new RemoteEnterRequest();
        remote.setPlateNum("无牌车");
        remote.setOpenTime(now());
        remote.setRealImage("real.jpg");

        P2cBaseResponse<Void> response = aliIoTDeviceService.redirect(P2cTestData.request("remote_enter", remote),
                lane.camera.getSerialNumber());

        assertEquals(200, response.getCode());
        Map<String, Object> order = jdbc.queryForMap("SELECT * FROM order_info WHERE plate_num = ?", plateNum);
        assertEquals(1, order.get("service_status"));
        // The cached entrance should be used up. The opening record should join the recognised
        // image and the remote real image, in that order.
        assertNull(cacheHandle.getEntrance(fee.park.getParkCode(), lane.channel.getInandoutCode()));
        Map<String, Object> opening = opening(fee.park.getParkCode(), 1);
        assertEquals(plateNum, opening.get("plate_num"));
        assertEquals(order.get("order_num"), opening.get("order_num"));
        assertEquals("in.jpg,real.jpg", opening.get("img_url"));
    }

    @Test
    void aSecondRemoteOpenOnABusyLaneIsRefused() {
        P2cTestData.Lane lane = data().lane(1, "v3", new Date());
        // Another owner holds the per-lane remote enter lock for 10 seconds, so the lane looks as
        // if it is already being opened.
        ctx.getBean(com.ellerix.third.utils.RedisUtils.class)
                .tryLock("camera:report:remotenter:" + lane.channel.getInandoutCode(), "other", 10000L);
        RemoteEnterRequest remote = new RemoteEnterRequest();
        remote.setPlateNum(plate());
        remote.setOpenTime(now());

        P2cBaseResponse<Void> response = aliIoTDeviceService.redirect(P2cTestData.request("remote_enter", remote),
                lane.camera.getSerialNumber());

        // The refused open answers 403 and writes no order for the plate.
        assertEquals(403, response.getCode());
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM order_info WHERE plate_num = ?", Integer.class, remote.getPlateNum()));
    }

    @Test
    void aCashRemoteOpenAtTheExitPaysTheFeeAndClosesTheOrder() {
        FeeTestData fee = new FeeTestData(ctx, 1);
        P2cTestData.Lane lane = chargedExit(fee);
        String plateNum = plate();
        // The order entered two hours ago, so the rule from chargedExit gives a fee above zero.
        OrderInfo order = fee.order(plateNum, now() - 7200);
        RemoteExitRequest remote = new RemoteExitRequest();
        remote.setPlateNum(plateNum);
        remote.setOpenTime(now());
        remote.setRealImage("real.jpg");
        // The remote code selects a cash open at the exit.
        remote.setRemoteCode("exit_money_open");

        P2cBaseResponse<Void> response = aliIoTDeviceService.redirect(P2cTestData.request("remote_exit", remote),
                lane.camera.getSerialNumber());

        assertEquals(200, response.getCode());
        // Status 2 closes the order. paid_price is stored as a string, and the remote pay row must
        // hold the same value.
        assertEquals(2, jdbc.queryForObject("SELECT service_status FROM order_info WHERE order_num = ?", Integer.class, order.getOrderNum()));
        Map<String, Object> pay = jdbc.queryForMap("SELECT * FROM order_pay WHERE order_num = ?", order.getOrderNum());
        assertTrue(Double.parseDouble((String) pay.get("paid_price")) > 0);
        Map<String, Object> remotePay = jdbc.queryForMap("SELECT * FROM ice_remote_pay WHERE order_num = ?", order.getOrderNum());
        assertEquals(pay.get("paid_price"), remotePay.get("paid_price"));
        // Exit openings are recorded with type 2, while the entrance test reads type 1.
        assertEquals(order.getOrderNum(), opening(fee.park.getParkCode(), 2).get("order_num"));
    }

    @Test
    void anOfflineCompleteOrderIsEnteredPaidAndExited() {
        FeeTestData fee = new FeeTestData(ctx, 1);
        P2cTestData.Lane lane = data().feeLane(fee, 2);
        String plateNum = plate();
        CompleteOrderRequest complete = new CompleteOrderRequest();
        complete.setPlateNum(plateNum);
        complete.setEnterTime(now() - 3600);
        complete.setExitTime(now());
        // Amounts are in fen: 500 fen is stored as a paid price of "5.0" and 100 fen as a discount
        // of "1.0".
        complete.setPaidAmountFen(500);
        complete.setDiscountAmountFen(100);
        complete.setExitMaxImage("out.jpg");

        P2cBaseResponse<Object> response = aliIoTDeviceService.redirect(P2cTestData.request("complete_order",
                Collections.singletonList(complete)), lane.camera.getSerialNumber());

        assertEquals(200, response.getCode());
        Map<String, Object> order = jdbc.queryForMap("SELECT * FROM order_info WHERE plate_num = ?", plateNum);
        assertEquals(2, order.get("service_status"));
        Map<String, Object> pay = jdbc.queryForMap("SELECT * FROM order_pay WHERE order_num = ?", order.get("order_num"));
        assertEquals("5.0", pay.get("paid_price"));
        assertEquals("1.0", pay.get("discount_price"));
        // The pay terminal is the lane's name.
        assertEquals(lane.channel.getInandoutName(), pay.get("pay_terminal"));

        // An empty order list is rejected with 400.
        assertEquals(400, aliIoTDeviceService.redirect(P2cTestData.request("complete_order", Collections.emptyList()),
                lane.camera.getSerialNumber()).getCode());
    }

    @Test
    void anOfflineCompleteOrderThatTheCameraTookNothingForLeavesByTheExceptionExit() {
        FeeTestData fee = new FeeTestData(ctx, 1);
        P2cTestData.Lane lane = chargedExit(fee);
        String plateNum = plate();
        CompleteOrderRequest complete = new CompleteOrderRequest();
        complete.setPlateNum(plateNum);
        // Nothing is paid, and type and car type are both 1. The order should close through the
        // exception exit with service and odd status 4 and no pay row.
        complete.setType(1);
        complete.setCarType(1);
        complete.setEnterTime(now() - 7200);
        complete.setExitTime(now());
        complete.setPaidAmountFen(0);
        complete.setDiscountAmountFen(0);

        assertEquals(200, aliIoTDeviceService.redirect(P2cTestData.request("complete_order",
                Collections.singletonList(complete)), lane.camera.getSerialNumber()).getCode());

        Map<String, Object> order = jdbc.queryForMap("SELECT * FROM order_info WHERE plate_num = ?", plateNum);
        assertEquals(1, order.get("car_type"));
        assertEquals(4, order.get("service_status"));
        assertEquals(4, order.get("odd_status"));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM order_pay WHERE order_num = ?", Integer.class, order.get("order_num")));
    }

    @Test
    void onADualCameraLaneTheMasterOpensByCommandAndTheSlavesRepeatIsDropped() throws Exception {
        FeeTestData fee = new FeeTestData(ctx, 1);
        P2cTestData.Lane lane = data().feeLane(fee, 1);
        // The first camera becomes the master of a dual-camera lane, and the camera added below
        // becomes the slave.
        jdbc.update("UPDATE park_device SET is_dualcamera = 1, is_master = 1 WHERE id = ?", lane.camera.getId());
        ParkDevice slave = data().camera(lane, "v3", new Date());
        jdbc.update("UPDATE park_device SET is_dualcamera = 1, is_master = 0 WHERE id = ?", slave.getId());
        String master = lane.camera.getSerialNumber();
        String plateNum = plate();
        CarEnterRequest request = enter(plateNum);

        P2cBaseResponse<CarEnexResponse> response = aliIoTDeviceService.redirect(P2cTestData.request("car_enter", request), master);

        assertEquals(200, response.getCode());
        // The master answers with open flag 0 and no show text. It is expected to open by writing
        // remote_switch and hint commands to its folder instead.
        assertEquals(0, response.getData().getOpenFlag());
        assertNull(response.getData().getShow());
        assertTrue(sent(master, "remote_switch") && sent(master, "hint"));
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM order_info WHERE plate_num = ?", Integer.class, plateNum));
        // One dual-camera record of type 1 should exist for the master.
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM ice_channel_dualcamera WHERE serial_number = ? AND ms_type = 1",
                Integer.class, master));

        CarEnterRequest again = enter(plateNum);
        // The slave reports the same plate with the same enter time. It is answered with 405 and
        // creates no second order.
        again.setEnterTime(request.getEnterTime());
        P2cBaseResponse<CarEnexResponse> repeat = aliIoTDeviceService.redirect(P2cTestData.request("car_enter", again),
                slave.getSerialNumber());
        assertEquals(405, repeat.getCode());
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM order_info WHERE plate_num = ?", Integer.class, plateNum));
    }

    @Test
    void aMockEntryRunsTheCameraEntryFlow() {
        P2cTestData.Lane lane = data().lane(1, "v3", new Date());
        data().spaces(lane.park);
        // getAndCacheDevice returns the IoT device token that the mock service takes in place of a
        // serial number.
        TokenDeviceVo device = p2cOperHandle.getAndCacheDevice(lane.camera.getSerialNumber(), TokenDeviceVo.ProtocolTypeEnum.IOT);
        String plateNum = plate();

        P2cBaseResponse<CarEnexResponse> response = mockCarEnexService.enter(device, P2cTestData.request("car_enter", enter(plateNum)));

        // With spaces set up for the park, the mock entry should open the gate and return the
        // order number stored for the plate.
        assertEquals(1, response.getData().getOpenFlag());
        assertEquals(response.getData().getOrderNum(),
                jdbc.queryForObject("SELECT order_num FROM order_info WHERE plate_num = ?", String.class, plateNum));
    }

    @Test
    void correctingThePlateAtTheExitReRunsTheExitForTheRightCar() throws Exception {
        FeeTestData fee = new FeeTestData(ctx, 1);
        P2cTestData.Lane lane = chargedExit(fee);
        String misread = plate();
        String plateNum = plate();
        OrderInfo order = fee.order(plateNum, now() - 7200);
        // The misread plate has no entry record, so the exit is held with a show text that starts
        // with that plate.
        P2cBaseResponse<CarEnexResponse> held = aliIoTDeviceService.redirect(P2cTestData.request("car_exit", exit(misread)),
                lane.camera.getSerialNumber());
        assertEquals(misread + "/无入场记录/请等待人工确认", held.getData().getShow());

        // Correcting to the real plate reruns the exit. The lane's fee cache should get the real
        // order and the exit cache the real plate, a hint should go to the camera, and an exit
        // record should be stored.
        assertEquals("200", modifyExitPlateService.exitCorrectPlate(fee.park.getParkCode(), lane.channel.getInandoutCode(),
                misread, plateNum).getCode());

        assertEquals(order.getOrderNum(), cacheHandle.getChannelFee(fee.park.getParkCode(), lane.channel.getInandoutCode()).getOrderNum());
        assertEquals(plateNum, cacheHandle.getExit(fee.park.getParkCode(), lane.channel.getInandoutCode()).getPlateNum());
        assertTrue(sent(lane.camera.getSerialNumber(), "hint"));
        assertNotNull(data().record(ExitRecord.class, plateNum));

        // Once the exit cache is removed, a second correction has no held exit to act on and
        // should return code 1000.
        cacheHandle.removeExit(fee.park.getParkCode(), lane.channel.getInandoutCode());
        assertEquals("1000", modifyExitPlateService.exitCorrectPlate(fee.park.getParkCode(), lane.channel.getInandoutCode(),
                plateNum, misread).getCode());
    }
}
