/*
 * Checks the debug calls for entry, exit, payment, gate and screen against a camera that is
 * simulated on the file system. camera() registers the lane's camera and starts a background
 * thread that polls the camera's directory under iot.local-dir for command files. It answers each
 * hint and remote_switch command through dealResponse, as the device would. sent() later searches
 * the same directory for a command of a given name whose content holds some text. The online flag
 * is shared by the test thread and the poller, and offline() clears it after each test so that the
 * poller's loop ends.
 */
package com.ellerix.park.service.impl;

import static com.ellerix.park.service.impl.CarEnexReportTest.now;
import static com.ellerix.park.service.impl.CarEnexReportTest.plate;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ellerix.cloudcenter.api.DebugService;
import com.ellerix.cloudcenter.api.aiot.AliIoTDeviceService;
import com.ellerix.cloudcenter.domain.request.BarriergateOperRequest;
import com.ellerix.cloudcenter.domain.request.EnterDebugRequest;
import com.ellerix.cloudcenter.domain.request.ExitDebugRequest;
import com.ellerix.cloudcenter.domain.request.PayDebugRequest;
import com.ellerix.cloudcenter.domain.request.ShowSayDebugRequest;
import com.ellerix.cloudcenter.domain.response.QueryOrderFeeResponse;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.park.service.charge.FeeTestData;
import com.ellerix.park.service.handle.P2cOperHandle;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class DebugServiceImplTest {

    @Autowired
    private DebugService debugService;
    @Autowired
    private AliIoTDeviceService aliIoTDeviceService;
    @Autowired
    private P2cOperHandle p2cOperHandle;
    @Autowired
    private CacheHandle cacheHandle;
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private ApplicationContext ctx;
    /**
     * Root directory where outgoing commands land as files, in one subdirectory per camera serial
     * number.
     */
    @Value("${iot.local-dir}")
    private String iotDir;

    /**
     * Written by the test thread and read by the poller, hence atomic. One flag serves every
     * poller started in a test.
     */
    private final AtomicBoolean online = new AtomicBoolean();

    @AfterEach
    void offline() {
        online.set(false);
    }

    /**
     * A connected camera on a lane of the fee park that answers each gate and hint command it gets.
     */
    private P2cTestData.Lane camera(FeeTestData fee, int type) {
        P2cTestData.Lane lane = new P2cTestData(ctx).feeLane(fee, type);
        String sn = lane.camera.getSerialNumber();
        // Caches the camera as an IOT device so the debug calls find the lane's camera.
        p2cOperHandle.getAndCacheDevice(sn, TokenDeviceVo.ProtocolTypeEnum.IOT);
        // Set before the thread starts so the loop condition holds at its first check.
        online.set(true);
        new Thread(() -> {
            Set<String> answered = new HashSet<>();
            while (online.get()) {
                // list() returns null until the directory exists; the loop below then walks an
                // empty array and waits for the next poll.
                String[] files = new File(iotDir, sn).list();
                for (String file : files == null ? new String[0] : files) {
                    // The command name is everything before the last dash, so a file named
                    // remote_switch-abc gives remote_switch.
                    String cmd = file.substring(0, file.lastIndexOf('-'));
                    // Command files stay in the directory across polls; answered.add returns false
                    // for a file already seen, so each command is answered once.
                    if (("hint".equals(cmd) || "remote_switch".equals(cmd)) && answered.add(file)) {
                        answer(sn, cmd, new File(new File(iotDir, sn), file));
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    // An interrupt ends the poller at once, whatever the flag says.
                    return;
                }
            }
        }).start();
        return lane;
    }

    /**
     * Replays a device answer for one command file: the same messageId, the command name plus
     * _resp, code 200, and for remote_switch a data payload with result 1.
     */
    private void answer(String sn, String cmd, File file) {
        try {
            Thread.sleep(50);
            // The file holds the command JSON as sent; only its messageId is taken from it.
            JSONObject sent = JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            Map<String, Object> reply = new HashMap<>();
            // Echoing the messageId makes the reply refer to the command that was sent.
            reply.put("messageId", sent.getString("messageId"));
            reply.put("cmd", cmd + "_resp");
            reply.put("code", 200);
            reply.put("msg", "成功");
            reply.put("data", "remote_switch".equals(cmd) ? "{\"result\":1,\"executeTime\":1700000000}" : null);
            aliIoTDeviceService.dealResponse(sn, cmd + "_resp", JSON.toJSONString(reply));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the poller's next sleep ends the thread.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Returns true when any command file for cmd under the serial's directory contains the text,
     * and false when the directory does not exist.
     */
    private boolean sent(String sn, String cmd, String text) throws IOException {
        // Matching on cmd plus a dash keeps, for example, hint from matching files of other
        // commands that merely start with hint.
        File[] files = new File(iotDir, sn).listFiles((dir, name) -> name.startsWith(cmd + "-"));
        for (File file : files == null ? new File[0] : files) {
            if (new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    void aDebugEntryOpensTheGateShowsTheWelcomeAndEntersTheCar() throws Exception {
        FeeTestData fee = new FeeTestData(ctx, 1);
        P2cTestData.Lane lane = camera(fee, 1);
        EnterDebugRequest request = new EnterDebugRequest();
        request.setParkCode(fee.park.getParkCode());
        request.setAisleCode(lane.channel.getInandoutCode());
        request.setPlateNum(plate());
        request.setType(1);
        request.setIsOpen(1);

        // The debug service reports its result code as a string.
        assertEquals("200", debugService.enterDebug(request, null).getCode());

        // The gate command carries the plate, which shows the open was sent for this car.
        assertTrue(sent(lane.camera.getSerialNumber(), "remote_switch", request.getPlateNum()));
        assertTrue(sent(lane.camera.getSerialNumber(), "hint", request.getPlateNum() + "/临时车/欢迎光临"));
        assertEquals(1, jdbc.queryForObject("SELECT service_status FROM order_info WHERE plate_num = ?", Integer.class,
                request.getPlateNum()));
    }

    @Test
    void aDebugExitOfAMonthCarOpensTheGateAndClosesTheOrder() throws Exception {
        FeeTestData fee = new FeeTestData(ctx, 1);
        P2cTestData.Lane lane = camera(fee, 2);
        // Clears isfree_specialcar in this park's config before the exit.
        jdbc.update("UPDATE park_config SET isfree_specialcar = 0 WHERE park_id = ?", fee.park.getId());
        // The order was entered an hour ago.
        OrderInfo order = fee.order(plate(), now() - 3600);
        ExitDebugRequest request = new ExitDebugRequest();
        request.setParkCode(fee.park.getParkCode());
        request.setAisleCode(lane.channel.getInandoutCode());
        request.setPlateNum(order.getPlateNum());
        request.setType(2);

        assertEquals("200", debugService.exitDebug(request).getCode());

        assertEquals(2, jdbc.queryForObject("SELECT service_status FROM order_info WHERE order_num = ?", Integer.class,
                order.getOrderNum()));
        assertTrue(sent(lane.camera.getSerialNumber(), "remote_switch", order.getPlateNum()));
    }

    @Test
    void aDebugPaymentEntersTheCarAndLeavesItsFeeAtTheExit() {
        FeeTestData fee = new FeeTestData(ctx, 1);
        P2cTestData.Lane lane = camera(fee, 2);
        PayDebugRequest request = new PayDebugRequest();
        request.setParkCode(fee.park.getParkCode());
        request.setAisleCode(lane.channel.getInandoutCode());
        request.setPlateNum(plate());
        request.setPrice(8.5f);

        assertEquals("200", debugService.payDebug(request).getCode());

        QueryOrderFeeResponse channelFee = cacheHandle.getChannelFee(fee.park.getParkCode(), lane.channel.getInandoutCode());
        // The debug price of 8.5 is cached as the string 8.5 for the exit lane.
        assertEquals("8.5", channelFee.getUnpayPrice());
        // queryForObject expects exactly one row, so this also checks that the payment created a
        // single order for the fresh plate.
        String orderNum = jdbc.queryForObject("SELECT order_num FROM order_info WHERE plate_num = ?", String.class,
                request.getPlateNum());
        assertEquals(orderNum, channelFee.getOrderNum());
        assertEquals(orderNum, cacheHandle.getExit(fee.park.getParkCode(), lane.channel.getInandoutCode()).getOrderNum());
    }

    @Test
    void theGateAndScreenTestsReachTheCameraAndALaneWithoutOneIsRefused() throws Exception {
        FeeTestData fee = new FeeTestData(ctx, 1);
        P2cTestData.Lane lane = camera(fee, 1);
        BarriergateOperRequest gate = new BarriergateOperRequest();
        gate.setParkCode(fee.park.getParkCode());
        gate.setAisleCode(lane.channel.getInandoutCode());
        gate.setType(1);
        ShowSayDebugRequest screen = new ShowSayDebugRequest();
        screen.setParkCode(fee.park.getParkCode());
        screen.setAisleCode(lane.channel.getInandoutCode());
        screen.setPlateNum(plate());

        assertEquals("200", debugService.barriergateOper(gate).getCode());
        assertEquals("200", debugService.showSayDebug(screen).getCode());
        // The screen test sends its own fixed text rather than the plate.
        assertTrue(sent(lane.camera.getSerialNumber(), "hint", "屏显测试/屏显测试/屏显测试/屏显测试"));

        // A lane code no lane has, kept unique with nanoTime, makes the gate call return 3003.
        gate.setAisleCode("NONE" + System.nanoTime());
        assertEquals("3003", debugService.barriergateOper(gate).getCode());
    }
}
