/*
 * Tests robots on the IoT cloud. A robot is registered as a type-5 park device, authenticates with
 * auth_device and then reports events that must carry the token it was issued. When the park code
 * is stored under the pnc:thirdpartydown:parks Redis key, accepted events are published to the
 * park's park/pub topic. The tests set that key inside try and remove it in finally so it cannot
 * reach other tests. Status reports update the device row, and properties are read from JSON files
 * under iotDir.
 */
package com.ellerix.park.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ellerix.basics.dao.device.ParkDeviceDao;
import com.ellerix.basics.domain.entity.device.ParkDevice;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.api.aiot.AliIoTRobotService;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.service.down.DownTestBase;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** Lane robots through the IoT cloud's remote interface: auth, events (P2R or forwarded to the PNC), status, properties. */
class AliIoTRobotServiceImplTest extends DownTestBase {

    @Autowired
    private AliIoTRobotService robotService;
    @Autowired
    private ParkDeviceDao parkDeviceDao;

    /**
     * The serial, unique through the nanosecond clock, serves as both device number and serial
     * number, and the robot starts at type 5, status 2.
     */
    private ParkDevice robot(Park park, ParkInoutdevice channel) {
        ParkDevice robot = new ParkDevice();
        String sn = "RB" + System.nanoTime();
        robot.setParkId(park.getId());
        robot.setChannelId(channel.getId().intValue());
        robot.setDeviceNo(sn);
        robot.setSerialNumber(sn);
        robot.setType(5);
        robot.setStatus(2);
        parkDeviceDao.insert(robot);
        return robot;
    }

    /**
     * Wraps an event the way a robot sends it, with message id m- plus the command. Map.of rejects
     * null values, so a case without a token calls eventReport directly.
     */
    private JSONObject event(String cmd, String sn, String token, Object bizContent) {
        String args = JSON.toJSONString(Map.of("messageId", "m-" + cmd, "token", token, "bizContent", bizContent));
        return JSON.parseObject(robotService.eventReport(args, cmd, sn));
    }

    @Test
    void authenticatedRobotEventsAreTakenHereOrForwardedToThePnc() throws Exception {
        Park park = park("PR", 1);
        String sn = robot(park, channel(park, "R1", 1)).getSerialNumber();

        // Auth echoes the messageId and returns the park code with enexType 1 from lane type 1. It
        // caches the token and lane code by serial, and the serial by park code and lane code.
        JSONObject auth = JSON.parseObject(robotService.eventReport("{\"messageId\":\"a1\"}", "auth_device", sn));
        assertEquals(200, auth.getIntValue("code"));
        assertEquals("a1", auth.getString("messageId"));
        assertEquals(park.getParkCode() + " 1", auth.getJSONObject("data").getString("parkCode") + " " + auth.getJSONObject("data").getInteger("enexType"));
        String token = auth.getJSONObject("data").getString("token");
        assertEquals(token + " R1", cacheHandle.getRobotDeviceInfo(sn).getToken() + " " + cacheHandle.getRobotDeviceInfo(sn).getInandoutCode());
        assertEquals(sn, cacheHandle.getChannelRobot(park.getParkCode(), "R1"));

        // With no forwarding key set, a valid ticket event is answered 200 here.
        assertEquals(200, event("ticket_got", sn, token, Map.of("orderNum", "O1")).getIntValue("code"));

        BlockingQueue<String> pnc = subscribe("park/pub/" + park.getParkCode() + "/");
        redisUtils.set("pnc:thirdpartydown:parks", park.getParkCode());
        try {
            // A forged token gets 402, and nothing may appear on the park topic within a second.
            JSONObject wrongToken = event("ticket_got", sn, "forged", Map.of("orderNum", "O1"));
            assertEquals(402, wrongToken.getIntValue("code"));
            assertNull(pnc.poll(1, TimeUnit.SECONDS));

            // Forwarded as getticketSuccess, with lane code R1 as channelId and the order number
            // as orderId.
            assertEquals(200, event("ticket_got", sn, token, Map.of("orderNum", "O1")).getIntValue("code"));
            JSONObject ticket = JSON.parseObject(pnc.poll(5, TimeUnit.SECONDS));
            assertEquals("getticketSuccess R1 O1", ticket.getString("serviceName") + " "
                    + ticket.getJSONObject("bizContent").getString("channelId") + " " + ticket.getJSONObject("bizContent").getString("orderId"));

            assertEquals(200, event("pay_code", sn, token, Map.of("orderNum", "O2", "payCode", "PC9")).getIntValue("code"));
            JSONObject payCode = JSON.parseObject(pnc.poll(5, TimeUnit.SECONDS));
            assertEquals("payCode R1 O2 PC9", payCode.getString("serviceName") + " " + payCode.getJSONObject("bizContent").getString("channelId")
                    + " " + payCode.getJSONObject("bizContent").getString("orderId") + " " + payCode.getJSONObject("bizContent").getString("payCode"));
        } finally {
            redisUtils.remove("pnc:thirdpartydown:parks");
        }
    }

    @Test
    void statusChangesMarkTheRobotAndPropertiesComeFromTheIotCloud() throws Exception {
        Park park = park("PR", 1);
        String sn = robot(park, channel(park, "R1", 2)).getSerialNumber();
        long online = System.currentTimeMillis();

        assertTrue(ObjectResponse.isSuccess(robotService.deviceStatus(sn, online, 1)));
        assertEquals(1, jdbcTemplate.queryForObject("SELECT status FROM park_device WHERE serial_number = ?", Integer.class, sn));
        // The stored update time is compared at second precision, so a report at 12,345 ms must
        // match 12 s.
        assertEquals(online / 1000, jdbcTemplate.queryForObject("SELECT end_updatetime FROM park_device WHERE serial_number = ?",
                Timestamp.class, sn).getTime() / 1000);
        // Status 3 reported 5 seconds later leaves the row at status 2.
        assertTrue(ObjectResponse.isSuccess(robotService.deviceStatus(sn, online + 5000, 3)));
        assertEquals(2, jdbcTemplate.queryForObject("SELECT status FROM park_device WHERE serial_number = ?", Integer.class, sn));
        assertFalse(ObjectResponse.isSuccess(robotService.deviceStatus("none" + sn, online, 1)));

        String property = "volume" + System.nanoTime();
        // A property lookup reads iotDir/robot-properties/<name>.json, so writing that file
        // supplies the value, and a name with no file gives 404.
        Path file = Paths.get(iotDir, "robot-properties", property + ".json");
        Files.createDirectories(file.getParent());
        Files.write(file, "{\"value\":7}".getBytes(StandardCharsets.UTF_8));
        ObjectResponse<?> found = robotService.queryDevicePro(property);
        assertEquals(7, ((JSONObject) found.getData()).getIntValue("value"));
        assertEquals("404", robotService.queryDevicePro("missing" + property).getCode());
    }

    @Test
    void robotEventsMissingARequiredFieldAreRefused() throws Exception {
        Park park = park("PR", 1);
        String sn = robot(park, channel(park, "R1", 1)).getSerialNumber();
        String token = JSON.parseObject(robotService.eventReport("{\"messageId\":\"a1\"}", "auth_device", sn)).getJSONObject("data").getString("token");

        // A payload with no token, and a ticket event without an orderNum, are both answered 400
        // in the response body.
        assertEquals(400, JSON.parseObject(robotService.eventReport("{\"messageId\":\"m1\"}", "ticket_got", sn)).getIntValue("code"));
        assertEquals(400, event("ticket_got", sn, token, Map.of("payCode", "PC9")).getIntValue("code"));

        BlockingQueue<String> pnc = subscribe("park/pub/" + park.getParkCode() + "/");
        redisUtils.set("pnc:thirdpartydown:parks", park.getParkCode());
        try {
            // With forwarding on, a pay_code event without a payCode is refused by an exception
            // carrying 400 instead of a body, and nothing is published.
            ResponseBodyException refused = assertThrows(ResponseBodyException.class, () -> event("pay_code", sn, token, Map.of("orderNum", "O3")));
            assertEquals("400", refused.getErrCode());
            assertNull(pnc.poll(1, TimeUnit.SECONDS));
        } finally {
            redisUtils.remove("pnc:thirdpartydown:parks");
        }
    }
}
