/*
 * Drives the managed-lane service end to end for parks whose lanes talk to their cameras over IoT,
 * MQTT or Redis channels, using a shared test base that provides parks, channels, cameras, caches
 * and message capture. Each test builds a park with entry and exit lanes, plays a car through open
 * and close requests, entry, fee editing, a voice report, exit, a no-plate entry with an offline
 * exit and fleet mode. It asserts both the service's answer codes and the commands the cameras
 * receive. Camera replies are simulated on background threads, so a helper that waits for a reply
 * has to be started before the call that waits on it.
 */
package com.ellerix.park.service.impl.manage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.api.ManageService;
import com.ellerix.cloudcenter.api.aiot.AliIoTDeviceService;
import com.ellerix.cloudcenter.api.park.IParkInOutDeviceService;
import com.ellerix.cloudcenter.domain.park.ParkInOutDeviceDto;
import com.ellerix.cloudcenter.domain.request.ApplyNoPlateEnterRequest;
import com.ellerix.cloudcenter.domain.request.CarEnterRequest;
import com.ellerix.cloudcenter.domain.request.CarExitRequest;
import com.ellerix.cloudcenter.domain.request.CloseBrakeRequest;
import com.ellerix.cloudcenter.domain.request.DataEnterRequest;
import com.ellerix.cloudcenter.domain.request.DataExitRequest;
import com.ellerix.cloudcenter.domain.request.ModifyFeeRequest;
import com.ellerix.cloudcenter.domain.request.OfflineExitRequest;
import com.ellerix.cloudcenter.domain.request.OpenBrakeRequest;
import com.ellerix.cloudcenter.domain.request.PullfeeRequest;
import com.ellerix.cloudcenter.domain.request.VoiceReportRequest;
import com.ellerix.cloudcenter.domain.response.EnexCarInfoBaseResponse;
import com.ellerix.cloudcenter.domain.response.EnterCarInfoResponse;
import com.ellerix.cloudcenter.domain.response.PullfeeResponse;
import com.ellerix.cloudcenter.domain.response.QueryOrderFeeResponse;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.domain.Page;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.service.down.DownTestBase;
import com.ellerix.park.service.down.dahua.DahuaSnapShotServiceImpl;
import com.ellerix.park.service.down.p2c.ResponseService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

class ManageServiceImplTest extends DownTestBase {

    /**
     * The command types the IoT answering thread looks for; a command type not listed here is
     * never answered.
     */
    private static final String[] CAMERA_CMDS = {"remote_switch", "hint", "fleet_mode", "snapshot"};

    @Autowired
    private ManageService manageService;
    @Autowired
    private IParkInOutDeviceService parkInOutDeviceService;
    @Autowired
    private DahuaSnapShotServiceImpl dahuaSnapShotService;
    @Autowired
    @Qualifier("fullCloudSnapshotServiceImpl")
    private ResponseService<String> fullCloudSnapshotReplies;
    @Autowired
    private AliIoTDeviceService aliIoTDeviceService;
    @Autowired
    @Qualifier("fullCloudFleetModeServiceImpl")
    private ResponseService<String> fullCloudFleetReplies;

    /**
     * Shared between the test thread and the answering thread; the after-each hook clears it so
     * that thread's loop ends after the test.
     */
    private final AtomicBoolean answering = new AtomicBoolean();

    @AfterEach
    void stopAnswering() {
        answering.set(false);
    }

    /** The lane's cameras answer each gate, hint, fleet-mode and snapshot command with success. */
    private void answer(String... sns) {
        // Set before the thread starts, so the loop condition is already true on its first check.
        answering.set(true);
        new Thread(() -> {
            Set<String> answered = new HashSet<>();
            while (answering.get()) {
                for (String sn : sns) {
                    for (String cmd : CAMERA_CMDS) {
                        for (JSONObject sent : iotSent(sn, cmd)) {
                            // The set holds the message ids already answered, so each command gets
                            // one reply even though it is seen again on every 50 ms pass.
                            if (answered.add(sent.getString("messageId"))) {
                                JSONObject reply = new JSONObject();
                                reply.put("messageId", sent.getString("messageId"));
                                reply.put("code", 200);
                                // A gate command gets a result of 1 with an execute time, a
                                // snapshot gets an image path built from the serial, and a hint or
                                // fleet-mode command gets no data.
                                reply.put("data", "remote_switch".equals(cmd) ? "{\"result\":1,\"executeTime\":1700000000}"
                                        : "snapshot".equals(cmd) ? "snap/" + sn + ".jpg" : null);
                                // The reply goes back through the IoT device service under the
                                // command name plus "_resp", as if the camera had sent it.
                                aliIoTDeviceService.dealResponse(sn, cmd + "_resp", reply.toJSONString());
                            }
                        }
                    }
                }
                // An interrupt ends the thread at once instead of waiting for the flag to be
                // cleared.
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }).start();
    }

    private Park managedPark(String prefix, int dataCollection) {
        Park park = park(prefix, dataCollection);
        // Gives the park a free-space row of 10 free out of 20 in total, alongside the park the
        // base creates.
        jdbcTemplate.update("INSERT INTO ice_park_freespace (park_id, free_space, real_free_space, total_num) VALUES (?, 10, 10, 20)", park.getId());
        return park;
    }

    private ParkInoutdevice lane(Park park, int type) {
        // The lane code is "M" plus the current nanosecond count, so lanes created by different
        // tests do not share a code.
        ParkInoutdevice lane = channel(park, "M" + System.nanoTime(), type);
        // Registers a device on the lane with serial "PD" plus the lane code and protocol version
        // v4.
        jdbcTemplate.update("INSERT INTO park_device (park_id, channel_id, serial_number, type, status, protocol_ver) VALUES (?, ?, ?, 1, 1, 'v4')",
                park.getId(), lane.getId(), "PD" + lane.getInandoutCode());
        return lane;
    }

    private static String plate() {
        // The five digits are the microsecond count modulo 100000, zero-padded; for example, 42
        // becomes "粤M00042".
        return "粤M" + String.format("%05d", System.nanoTime() / 1000 % 100000);
    }

    private Integer orderStatus(String orderNum) {
        return jdbcTemplate.queryForObject("SELECT service_status FROM order_info WHERE order_num = ?", Integer.class, orderNum);
    }

    /**
     * Looks the order up by park and plate, so each test needs a plate no other order in that park
     * uses, which plate() supplies.
     */
    private String orderOf(Park park, String plateNum) {
        return jdbcTemplate.queryForObject("SELECT order_num FROM order_info WHERE park_id = ? AND plate_num = ?", String.class,
                park.getId(), plateNum);
    }

    private static DataEnterRequest enter(Park park, ParkInoutdevice lane, String plateNum) {
        DataEnterRequest enter = new DataEnterRequest();
        enter.setParkCode(park.getParkCode());
        enter.setAisleCode(lane.getInandoutCode());
        enter.setPlateNum(plateNum);
        enter.setType(1);
        return enter;
    }

    /** Releases the car at the exit lane where its exit was captured. */
    private DataExitRequest exit(Park park, ParkInoutdevice lane, String plateNum, String orderNum) {
        // The captured exit is cached for the lane first, because the release is checked against
        // what the lane last captured.
        CarExitRequest captured = new CarExitRequest();
        captured.setParkId(park.getId());
        captured.setParkCode(park.getParkCode());
        captured.setPlateNum(plateNum);
        captured.setOrderNum(orderNum);
        cacheHandle.setExit(park.getParkCode(), lane.getInandoutCode(), captured);
        DataExitRequest exit = new DataExitRequest();
        exit.setParkCode(park.getParkCode());
        exit.setAisleCode(lane.getInandoutCode());
        exit.setPlateNum(plateNum);
        exit.setOrderNum(orderNum);
        exit.setType(1);
        // The enter time is 600000 ms, that is ten minutes, before now.
        exit.setEnterTime(new Date(System.currentTimeMillis() - 600_000));
        exit.setExitTime(new Date());
        return exit;
    }

    private static OpenBrakeRequest open(Park park, ParkInoutdevice lane, String plateNum) {
        OpenBrakeRequest request = new OpenBrakeRequest();
        request.setParkCode(park.getParkCode());
        request.setAisleCode(lane.getInandoutCode());
        request.setPlateNum(plateNum);
        request.setRecordType(1);
        return request;
    }

    private static CloseBrakeRequest close(Park park, ParkInoutdevice lane, String plateNum) {
        CloseBrakeRequest request = new CloseBrakeRequest();
        request.setParkCode(park.getParkCode());
        request.setAisleCode(lane.getInandoutCode());
        request.setPlateNum(plateNum);
        return request;
    }

    private static ApplyNoPlateEnterRequest noPlate(Park park, ParkInoutdevice lane, String plateNum) {
        ApplyNoPlateEnterRequest request = new ApplyNoPlateEnterRequest();
        request.setParkCode(park.getParkCode());
        request.setParkId(park.getId());
        request.setChannelCode(lane.getInandoutCode());
        request.setPlateNum(plateNum);
        request.setUnionId("U" + plateNum);
        return request;
    }

    private int noPlateRecords(Park park, String plateNum) {
        // Counts only records with status 1.
        return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM ice_noplate_record WHERE park_code = ? AND plate_num = ? AND status = 1",
                Integer.class, park.getParkCode(), plateNum);
    }

    /** The next message of the type, skipping others. */
    private static JSONObject next(BlockingQueue<String> messages, String type) throws InterruptedException {
        String message;
        // Each poll waits up to 10 seconds, and that wait starts over after every skipped message,
        // so one timeout ends the search.
        while ((message = messages.poll(10, TimeUnit.SECONDS)) != null) {
            if (JSON.parseObject(message).getString("type").equals(type)) {
                return JSON.parseObject(message);
            }
        }
        // Reached only when a 10-second poll finds nothing, which fails the test.
        throw new AssertionError("no " + type);
    }

    private static List<JSONObject> drain(BlockingQueue<String> messages, int count) throws InterruptedException {
        List<JSONObject> drained = new ArrayList<>();
        String message;
        // Stops early when a poll times out, so the list can be shorter than count, and callers
        // that index into it then fail with an index error.
        while (drained.size() < count && (message = messages.poll(10, TimeUnit.SECONDS)) != null) {
            drained.add(JSON.parseObject(message));
        }
        return drained;
    }

    /** Caches a fee of 30 (10 paid) at the exit lane, edits it down to 5 and pulls it; returns a voice request for it. */
    private VoiceReportRequest editAndPullFee(Park park, ParkInoutdevice out, String plateNum, String orderNum) {
        QueryOrderFeeResponse fee = new QueryOrderFeeResponse();
        fee.setPlateNum(plateNum);
        fee.setOrderNum(orderNum);
        fee.setTotalAmount("30");
        fee.setPaidAmount("10");
        fee.setUnpayPrice("20");
        cacheHandle.setChannelFee(park.getParkCode(), out.getInandoutCode(), fee);
        ModifyFeeRequest modify = new ModifyFeeRequest();
        modify.setParkCode(park.getParkCode());
        modify.setAisleCode(out.getInandoutCode());
        modify.setUpFee("5");
        // The cached fee is 30 with 10 paid and 20 unpaid; after the edit to 5 the pull shows 15
        // in total, which is the 10 paid plus the new 5, with 5 left to pay.
        assertEquals("200", manageService.modifyCacheFee(modify).getCode());
        PullfeeRequest pull = new PullfeeRequest();
        pull.setParkCode(park.getParkCode());
        pull.setAisleCode(out.getInandoutCode());
        pull.setPlateNum(plateNum);
        pull.setOrderNum(orderNum);
        PullfeeResponse pulled = manageService.pullFee(pull).getData();
        assertEquals("15", pulled.getTotalPrice());
        assertEquals("5", pulled.getNeedPayPrice());
        VoiceReportRequest voice = new VoiceReportRequest();
        voice.setParkCode(park.getParkCode());
        voice.setAisleCode(out.getInandoutCode());
        voice.setPlateNum(plateNum);
        voice.setOrderNum(orderNum);
        voice.setFee("5");
        return voice;
    }

    /** Registers the car's exit at the lane without the lane's devices and returns the order. */
    private String offLineExit(Park park, ParkInoutdevice out, String plateNum) {
        OfflineExitRequest offline = new OfflineExitRequest();
        offline.setParkCode(park.getParkCode());
        offline.setAisleCode(out.getInandoutCode());
        offline.setPlateNum(plateNum);
        offline.setOrderNum(orderOf(park, plateNum));
        // The order is read from the database before the call, so the returned number is the one
        // the offline exit was applied to.
        assertEquals("200", manageService.offLineExit(offline).getCode());
        return offline.getOrderNum();
    }

    @Test
    void cameraLanesGetGateSnapshotShowSayAndFleetModeOverIoTAndKeepOrdersAndFees() throws Exception {
        // Data collection 1 selects the camera path that talks over IoT and is answered by
        // answer().
        Park park = managedPark("MP", 1);
        String parkCode = park.getParkCode();
        ParkInoutdevice in = lane(park, 1);
        ParkInoutdevice out = lane(park, 2);
        String inSn = camera(park, in);
        String outSn = camera(park, out);
        answer(inSn, outSn);
        String plateNum = plate();

        // The service returns 12002 for open and close here, yet the next lines show that both
        // gate commands still reach the camera.
        assertEquals("12002", manageService.requestOpenBrake(open(park, in, plateNum)).getCode());
        assertEquals("12002", manageService.requestCloseBrake(close(park, in, plateNum)).getCode());
        // The first gate command has switch type 1 and the second has switch type 2.
        assertEquals(1, iotSent(inSn, "remote_switch").get(0).getIntValue("switchType"));
        assertEquals(2, iotSent(inSn, "remote_switch").get(1).getIntValue("switchType"));
        // With no entrance cached for the lane and the extra argument "t", the call returns 12002
        // and sends a soft trigger to the camera.
        assertEquals("12002", manageService.getCarInfoFromRedis(parkCode, in.getInandoutCode(), 1, "t").getCode());
        awaitIot(inSn, "soft_trigger", 1);
        // The async call returns the id of the snapshot message it sent, not the image.
        ObjectResponse<String> snapshot = manageService.getCarInfoFromCameraAsync(parkCode, "v13", inSn, in.getInandoutCode(), 1);
        assertEquals(snapshot.getData(), awaitIot(inSn, "snapshot", 1).getString("messageId"));

        assertEquals("200", manageService.allowEnter(enter(park, in, plateNum)).getCode());
        // Letting the car in adds a third gate command after the open and close commands.
        assertEquals(3, iotSent(inSn, "remote_switch").size());
        assertTrue(awaitIot(inSn, "hint", 1).getString("show").startsWith(plateNum + "/临时车/欢迎光临"));
        String orderNum = orderOf(park, plateNum);
        // A new entry order starts with service status 1.
        assertEquals(1, orderStatus(orderNum));
        CarEnterRequest captured = new CarEnterRequest();
        captured.setPlateNum(plateNum);
        captured.setOrderNum(orderNum);
        cacheHandle.setEntrance(parkCode, in.getInandoutCode(), captured);
        EnexCarInfoBaseResponse carInfo = manageService.getCarInfoFromRedis(parkCode, in.getInandoutCode(), 1, null).getData();
        assertEquals(plateNum, ((EnterCarInfoResponse) carInfo).getEnterNum());
        // The data collection of 1 reported back matches the park's setting.
        assertEquals(1, carInfo.getDataCollection());
        cacheHandle.removeEntrance(parkCode, in.getInandoutCode());

        // These are the same steps as editAndPullFee: 30 with 10 paid, edited to 5, pulled as 15
        // in total with 5 to pay.
        QueryOrderFeeResponse fee = new QueryOrderFeeResponse();
        fee.setPlateNum(plateNum);
        fee.setOrderNum(orderNum);
        fee.setTotalAmount("30");
        fee.setPaidAmount("10");
        fee.setUnpayPrice("20");
        cacheHandle.setChannelFee(parkCode, out.getInandoutCode(), fee);
        ModifyFeeRequest modify = new ModifyFeeRequest();
        modify.setParkCode(parkCode);
        modify.setAisleCode(out.getInandoutCode());
        modify.setUpFee("5");
        assertEquals("200", manageService.modifyCacheFee(modify).getCode());
        PullfeeRequest pull = new PullfeeRequest();
        pull.setParkCode(parkCode);
        pull.setAisleCode(out.getInandoutCode());
        pull.setPlateNum(plateNum);
        pull.setOrderNum(orderNum);
        PullfeeResponse pulled = manageService.pullFee(pull).getData();
        assertEquals("15", pulled.getTotalPrice());
        assertEquals("5", pulled.getNeedPayPrice());
        // exit() also caches the captured exit on the out lane, so the voice report and the later
        // release find the car there.
        DataExitRequest exit = exit(park, out, plateNum, orderNum);
        VoiceReportRequest voice = new VoiceReportRequest();
        voice.setParkCode(parkCode);
        voice.setAisleCode(out.getInandoutCode());
        voice.setPlateNum(plateNum);
        voice.setOrderNum(orderNum);
        voice.setFee("5");
        // The voice report reaches the exit camera as a hint whose text ends with the amount of 5
        // still due.
        assertEquals("200", manageService.callVoiceReport(voice).getCode());
        assertTrue(iotSent(outSn, "hint").get(0).getString("show").endsWith("请缴费5元"));

        assertEquals("200", manageService.allowExit(exit).getCode());
        // Allowing the exit moves the order from status 1 to 2.
        assertEquals(2, orderStatus(orderNum));
        assertTrue(awaitIot(outSn, "hint", 2).getString("show").contains("已缴费/一路平安"));
        assertEquals(plateNum, awaitIot(outSn, "remote_switch", 1).getString("plateNum"));
        // The exit clears the fee cached for the exit lane.
        assertNull(cacheHandle.getChannelFee(parkCode, out.getInandoutCode()));

        String noPlateNum = plate();
        // A no-plate entry creates both an active no-plate record and an order, and the offline
        // exit then closes that order.
        assertEquals("200", manageService.applyNoPlateEnter(noPlate(park, in, noPlateNum)).getCode());
        assertEquals(1, noPlateRecords(park, noPlateNum));
        String noPlateOrder = orderOf(park, noPlateNum);
        OfflineExitRequest offline = new OfflineExitRequest();
        offline.setParkCode(parkCode);
        offline.setAisleCode(out.getInandoutCode());
        offline.setPlateNum(noPlateNum);
        offline.setOrderNum(noPlateOrder);
        assertEquals("200", manageService.offLineExit(offline).getCode());
        assertEquals(2, orderStatus(noPlateOrder));

        // Fleet mode sends enable 1 to the camera and writes a log row whose type matches it.
        assertEquals("200", manageService.fleetMode(parkCode, park.getId(), inSn, 1).getCode());
        assertEquals(1, awaitIot(inSn, "fleet_mode", 1).getIntValue("enable"));
        assertEquals(1, jdbcTemplate.queryForObject("SELECT type FROM fleet_mode_log WHERE park_id = ? AND channel_code = ?",
                Integer.class, park.getId(), in.getInandoutCode()));

        // The entrance lane never had a fee cached, so editing its fee returns 404.
        modify.setAisleCode(in.getInandoutCode());
        assertEquals("404", manageService.modifyCacheFee(modify).getCode());
    }

    @Test
    void fullCloudLanesGetGateSnapshotScreenAndFleetModeOverMqtt() throws Exception {
        // Data collection 3 selects the MQTT camera path, and ledcard_type is set to 18 on every
        // lane of the park.
        Park park = managedPark("MF", 3);
        ParkInoutdevice in = lane(park, 1);
        ParkInoutdevice out = lane(park, 2);
        jdbcTemplate.update("UPDATE park_inoutdevice SET ledcard_type = 18 WHERE park_id = ?", park.getId());
        String inSn = camera(park, in);
        String outSn = camera(park, out);
        BlockingQueue<String> inMqtt = subscribe(inSn);
        BlockingQueue<String> outMqtt = subscribe(outSn);
        String plateNum = plate();

        assertEquals("12002", manageService.requestOpenBrake(open(park, in, plateNum)).getCode());
        assertEquals("12002", manageService.requestCloseBrake(close(park, in, plateNum)).getCode());
        assertEquals("12002", manageService.getCarInfoFromCamera(park.getParkCode(), in.getInandoutCode(), 1, "t").getCode());
        assertEquals("200", manageService.allowEnter(enter(park, in, plateNum)).getCode());
        // Reads the first five messages to the entrance camera, covering the open, close, snapshot
        // and entry calls.
        List<JSONObject> sent = drain(inMqtt, 5);
        assertEquals("gpio_out,gpio_out,snapshot,gpio_out,serial_data",
                String.join(",", sent.stream().map(m -> m.getString("type")).toArray(String[]::new)));
        // The two gate messages differ only in the io value, 0 and then 1.
        assertEquals(0, sent.get(0).getJSONObject("body").getIntValue("io"));
        assertEquals(1, sent.get(1).getJSONObject("body").getIntValue("io"));
        String orderNum = orderOf(park, plateNum);
        assertEquals(1, orderStatus(orderNum));

        DataExitRequest exit = exit(park, out, plateNum, orderNum);
        assertEquals("200", manageService.callVoiceReport(editAndPullFee(park, out, plateNum, orderNum)).getCode());
        // The voice report's serial message id is kept in Redis under full:busyHint plus the
        // camera serial.
        assertEquals(next(outMqtt, "serial_data").getString("id"), redisUtils.get("full:busyHint:" + outSn, String.class));
        assertEquals("200", manageService.allowExit(exit).getCode());
        assertEquals(2, orderStatus(orderNum));
        // Consumes the screen message sent on exit, so the queue holds only later messages.
        next(outMqtt, "serial_data");
        String noPlateNum = plate();
        assertEquals("200", manageService.applyNoPlateEnter(noPlate(park, in, noPlateNum)).getCode());
        assertEquals(1, noPlateRecords(park, noPlateNum));
        assertEquals(2, orderStatus(offLineExit(park, out, noPlateNum)));

        // The responder is started before fleetMode is called, because the fleet reply can only be
        // fed in after the command has been published.
        new Thread(() -> {
            try {
                JSONObject fleet = next(inMqtt, "fleet_mode");
                fullCloudFleetReplies.dealResponse(reply(fleet.getString("id"), "fleet_mode", 200, "成功", null),
                        park.getId(), park.getParkCode(), inSn);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }).start();
        // Fleet mode 0 is logged as type 0.
        assertEquals("200", manageService.fleetMode(park.getParkCode(), park.getId(), inSn, 0).getCode());
        assertEquals(0, jdbcTemplate.queryForObject("SELECT type FROM fleet_mode_log WHERE park_id = ?", Integer.class, park.getId()));
        // Changing the cached OEM type of the exit camera to 2 makes the same fleet-mode call
        // return 1000.
        TokenDeviceVo otherMaker = cacheHandle.getDeviceInfo(outSn);
        otherMaker.setOemType(2);
        cacheHandle.cacheDeviceInfo(outSn, otherMaker);
        assertEquals("1000", manageService.fleetMode(park.getParkCode(), park.getId(), outSn, 1).getCode());
    }

    @Test
    void dahuaLanesPublishGateScreenAndSnapshotRequestsOnRedis() throws Exception {
        // Data collection 4 selects the path that publishes gate, screen, reset and snapshot
        // requests on Redis channels.
        Park park = managedPark("MD", 4);
        ParkInoutdevice in = lane(park, 1);
        ParkInoutdevice out = lane(park, 2);
        String inSn = camera(park, in);
        String outSn = camera(park, out);
        BlockingQueue<String> open = listen("dahuastrobeopen", "");
        BlockingQueue<String> close = listen("dahuastrobeclose", inSn);
        BlockingQueue<String> show = listen("dahuastrobeshow", "");
        BlockingQueue<String> reset = listen("dahuastrobereset", "");
        BlockingQueue<String> snapshot = listen("dahuastrobesnapshot", inSn);
        BlockingQueue<String> outSnapshot = listen("dahuastrobesnapshot", outSn);
        String plateNum = plate();

        assertEquals("200", manageService.requestOpenBrake(open(park, in, plateNum)).getCode());
        assertEquals("200", manageService.requestCloseBrake(close(park, in, plateNum)).getCode());
        // The close request is published on the close channel for the entrance camera, with the
        // plate number.
        assertEquals(plateNum, drain(close, 1).get(0).getString("plateNo"));
        assertEquals("200", manageService.getCarInfoFromCamera(park.getParkCode(), in.getInandoutCode(), 1, "t").getCode());
        assertEquals(park.getId(), drain(snapshot, 1).get(0).getLong("parkId"));
        assertEquals("200", manageService.allowEnter(enter(park, in, plateNum)).getCode());
        assertTrue(drain(show, 1).get(0).getString("showContent").startsWith(plateNum + "/临时车/欢迎光临"));
        String orderNum = orderOf(park, plateNum);
        assertEquals(1, orderStatus(orderNum));
        assertEquals("200", manageService.callVoiceReport(editAndPullFee(park, out, plateNum, orderNum)).getCode());
        JSONObject voice = drain(show, 1).get(0);
        assertEquals(outSn, voice.getString("deviceId"));
        assertTrue(voice.getString("showContent").endsWith("请缴费5元"));
        assertTrue(iotSent(outSn, "hint").isEmpty());
        // The voice report also asks the exit camera for a snapshot, and the car's exit stays
        // cached for the lane.
        assertEquals(park.getId(), drain(outSnapshot, 1).get(0).getLong("parkId"));
        assertEquals(orderNum, cacheHandle.getExit(park.getParkCode(), out.getInandoutCode()).getOrderNum());
        assertEquals("200", manageService.allowExit(exit(park, out, plateNum, orderNum)).getCode());
        assertEquals(2, orderStatus(orderNum));
        assertEquals(plateNum + "/已缴费/一路平安", drain(show, 1).get(0).getString("showContent"));
        String noPlateNum = plate();
        assertEquals("200", manageService.applyNoPlateEnter(noPlate(park, in, noPlateNum)).getCode());
        assertEquals(1, noPlateRecords(park, noPlateNum));
        // Reads four open requests and checks that the fourth carries the no-plate number.
        assertEquals(noPlateNum, drain(open, 4).get(3).getString("plateNo"));
        assertEquals(2, orderStatus(offLineExit(park, out, noPlateNum)));
        // The second reset message goes to the exit camera after the offline exit.
        assertEquals(outSn, drain(reset, 2).get(1).getString("deviceId"));
        assertEquals("200", manageService.fleetMode(park.getParkCode(), park.getId(), inSn, 1).getCode());
        // After the exit, looking up the car's exit by order number returns 400.
        assertEquals("400", manageService.getCarExitInfoFromCacheByOrderNum(park.getParkCode(), orderNum).getCode());

        // A lane created with no camera makes an open request return 3003.
        OpenBrakeRequest noCamera = open(park, channel(park, "N" + System.nanoTime(), 1), plateNum);
        assertEquals("3003", manageService.requestOpenBrake(noCamera).getCode());
    }

    @Test
    void fullCloudAndDahuaLanesInTheChannelListShowTheSnapshotsTheirCamerasAnswer() throws Exception {
        // The user id is the nanosecond count modulo one billion, so the park links it gets are
        // not shared with other runs.
        int userId = (int) (System.nanoTime() % 1_000_000_000);
        Park dahua = managedPark("MS", 4);
        ParkInoutdevice dahuaLane = lane(dahua, 1);
        String dahuaSn = camera(dahua, dahuaLane);
        Park full = managedPark("MF", 3);
        ParkInoutdevice fullLane = lane(full, 1);
        String fullSn = camera(full, fullLane);
        // Links both parks to the user so that one channel-list page holds the lane of each.
        jdbcTemplate.update("INSERT INTO saas_user_park (user_id, park_id) VALUES (?, ?), (?, ?)", userId, dahua.getId(), userId, full.getId());
        BlockingQueue<String> dahuaSnapshot = listen("dahuastrobesnapshot", dahuaSn);
        BlockingQueue<String> fullMqtt = subscribe(fullSn);
        // Plays both cameras off the test thread: it waits for the Dahua snapshot request and
        // replies with an image path, then takes the MQTT message id and replies to it.
        CompletableFuture<Void> cameras = CompletableFuture.runAsync(() -> {
            try {
                dahuaSnapshot.poll(10, TimeUnit.SECONDS);
                dahuaSnapShotService.dealResponse(reply("D" + dahuaSn, "snapshot", 200, "ok", "snap/dahua-" + dahuaSn + ".jpg"),
                        dahua.getId(), dahua.getParkCode(), dahuaSn);
                String fullId = JSON.parseObject(fullMqtt.poll(10, TimeUnit.SECONDS)).getString("id");
                fullCloudSnapshotReplies.dealResponse(reply(fullId, "snapshot", 200, "ok", "snap/full-" + fullSn + ".jpg"),
                        full.getId(), full.getParkCode(), fullSn);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });

        // Runs on the test thread while the simulated cameras answer.
        ObjectResponse<Page<ParkInOutDeviceDto>> list = parkInOutDeviceService.getChannelList(1, 10, userId, null);

        // Waits up to 10 seconds for both replies before the image URLs are read.
        cameras.get(10, TimeUnit.SECONDS);
        // toMap fails if two rows share a channel code or a row has no image URL.
        Map<String, String> images = list.getData().getRows().stream()
                .collect(Collectors.toMap(ParkInOutDeviceDto::getChannelCode, ParkInOutDeviceDto::getImageUrl));
        assertTrue(images.get(dahuaLane.getInandoutCode()).endsWith("snap/dahua-" + dahuaSn + ".jpg"));
        assertTrue(images.get(fullLane.getInandoutCode()).endsWith("snap/full-" + fullSn + ".jpg"));
    }

    @Test
    void lanesOfParksWithoutAManagedConnectionAreRefused() {
        // A park with data collection 2 refuses an offline exit with a ResponseBodyException
        // carrying code 402.
        Park pnc = park("MG", 2);
        OfflineExitRequest exit = new OfflineExitRequest();
        exit.setParkCode(pnc.getParkCode());
        exit.setAisleCode("X1");
        exit.setPlateNum("粤A90001");
        exit.setOrderNum("MG-ORDER-1");
        ResponseBodyException refused = assertThrows(ResponseBodyException.class, () -> manageService.offLineExit(exit));
        assertEquals("402", refused.getErrCode());

        // A park with no data collection set, and then a park code that does not exist, each make
        // an open request throw.
        Park noConfig = park("MN", null);
        OpenBrakeRequest open = new OpenBrakeRequest();
        open.setParkCode(noConfig.getParkCode());
        open.setAisleCode("E1");
        assertThrows(ResponseBodyException.class, () -> manageService.requestOpenBrake(open));

        open.setParkCode("MISSING" + System.nanoTime());
        assertThrows(ResponseBodyException.class, () -> manageService.requestOpenBrake(open));
    }
}
