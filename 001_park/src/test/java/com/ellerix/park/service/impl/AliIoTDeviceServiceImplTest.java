/*
 * Integration tests that run the device service inside a full Spring Boot context and check its
 * side effects against the live cache, database, message broker and local file directory, not
 * against mocks. Each test first builds its own park, lane and camera through P2cTestData, or uses
 * a serial number made unique with System.nanoTime(), so tests do not share rows or keys. Work the
 * service finishes asynchronously is checked through await, which polls until the condition holds.
 * Pushed commands are detected through the sent helper, which looks for files under the configured
 * per-device directory.
 */
package com.ellerix.park.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ellerix.cloudcenter.domain.request.p2c.PropertyInfoRequest;
import com.ellerix.cloudcenter.domain.request.p2c.TaskProgressRequest;
import com.ellerix.park.dao.BatchsendTaskDao;
import com.ellerix.park.dao.BatchsendTaskSubDao;
import com.ellerix.park.domain.entity.BatchsendTask;
import com.ellerix.park.domain.entity.BatchsendTaskSub;
import com.ellerix.third.dao.send.SendinfoDao;
import com.ellerix.third.domain.entity.third.SendInfo;
import java.nio.charset.StandardCharsets;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.core.AnonymousQueue;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.core.TopicExchange;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import com.ellerix.basics.dao.device.HeartbeatOfflineDao;
import com.ellerix.basics.domain.entity.device.HeartbeatOffline;
import com.ellerix.basics.domain.entity.device.ParkDevice;
import com.ellerix.cloudcenter.api.aiot.AliIoTDeviceService;
import com.ellerix.cloudcenter.domain.request.p2c.RegisterDeviceRequest;
import com.ellerix.cloudcenter.domain.response.p2c.HeartbeatResponse;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.cloudcenter.domain.response.p2c.RegisterDeviceResponse;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.domain.request.P2cBaseRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.domain.request.HeartbeatRequest;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.third.utils.RedisUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;

/**
 * Boots the whole application, so every autowired collaborator is the real bean, and a running
 * Redis, database and AMQP broker are needed.
 */
@SpringBootTest
class AliIoTDeviceServiceImplTest {

    @Autowired
    private AliIoTDeviceService aliIoTDeviceService;
    @Autowired
    private CacheHandle cacheHandle;
    @Autowired
    private RedisUtils redisUtils;
    @Autowired
    private HeartbeatOfflineDao heartbeatOfflineDao;
    @Autowired
    private ApplicationContext ctx;
    @Autowired
    private BatchsendTaskDao batchsendTaskDao;
    @Autowired
    private BatchsendTaskSubDao batchsendTaskSubDao;
    @Autowired
    private SendinfoDao sendinfoDao;
    @Autowired
    private AmqpAdmin amqpAdmin;
    @Autowired
    private RabbitTemplate rabbitTemplate;
    /**
     * Root directory whose subfolder per serial number receives a file for each command pushed to
     * that device; sent reads it.
     */
    @Value("${iot.local-dir}")
    private String iotDir;

    /**
     * Returns a new helper bound to the application context on every call, so each lookup such as
     * data().device(sn) re-reads the current row instead of reusing an earlier copy.
     */
    private P2cTestData data() {
        return new P2cTestData(ctx);
    }

    /**
     * Polls the condition up to 100 times with a 100 ms sleep between failed checks, which waits
     * about ten seconds at most. It then asserts the condition once more, so a condition that
     * never turns true fails the test rather than passing silently.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    private boolean sent(String sn, String cmd) {
        // list() returns null when the device folder does not exist yet, which the null check
        // treats as nothing sent.
        String[] files = new File(iotDir, sn).list();
        // Matches by prefix plus a dash, so for example oss_config matches a file named
        // oss_config-..., while a command that only shares the start of the name without the dash
        // does not.
        return files != null && Arrays.stream(files).anyMatch(f -> f.startsWith(cmd + "-"));
    }

    /**
     * Builds a register_device request with a unique message id and a fixed model and firmware.
     * The version is passed through unchanged, so a null version can test the rejection path.
     */
    private P2cBaseRequest<RegisterDeviceRequest> register(String sn, String version) {
        RegisterDeviceRequest request = new RegisterDeviceRequest();
        request.setCmd("register_device");
        request.setMessageId("m" + System.nanoTime());
        request.setDeviceNo(sn);
        request.setVersion(version);
        request.setProductModel("ICE-C3");
        request.setFirmwareVersion("3.1.7");
        return P2cTestData.request("register_device", request);
    }

    @Test
    void registerBindsTheCameraAndPushesItsStartUpConfig() throws Exception {
        // The first lane argument comes back as the enexType in the response (1 here). The stored
        // protocol version starts at v1 so that the later wait can see it change to v3.
        P2cTestData.Lane lane = data().lane(1, "v1", null);
        String sn = lane.camera.getSerialNumber();

        P2cBaseResponse<RegisterDeviceResponse> response = aliIoTDeviceService.registerDevice(register(sn, "v3"), null, sn);

        assertEquals(200, response.getCode());
        assertEquals(lane.park.getParkCode(), response.getData().getParkCode());
        assertEquals(1, response.getData().getEnexType());
        // Registration must leave a session in the cache whose token equals the one returned to
        // the camera and which carries the lane's in/out code. It must also leave a reverse lookup
        // from park code plus in/out code to the serial number.
        TokenDeviceVo session = cacheHandle.getDeviceInfo(sn);
        assertEquals(response.getData().getToken(), session.getToken());
        assertEquals(lane.channel.getInandoutCode(), session.getInandoutCode());
        assertEquals(sn, cacheHandle.getSerialNumber(lane.park.getParkCode(), lane.channel.getInandoutCode()));
        // The protocol version, firmware and protocol type are written asynchronously, so the test
        // waits for the version before reading the row once more for the other fields.
        await(() -> "v3".equals(data().device(sn).getProtocolVer()));
        ParkDevice device = data().device(sn);
        assertEquals("3.1.7", device.getFirmwareVersion());
        assertEquals(2, device.getProtocolType());
        // Three start-up commands must each produce a file in the device folder, and the
        // per-device init key in Redis must then be cleared.
        await(() -> sent(sn, "oss_config") && sent(sn, "channel_rules") && sent(sn, "remote_control"));
        await(() -> !redisUtils.exists("P2C:DEVICE:INIT:" + sn));
    }

    @Test
    void registerAnswersUnknownCamerasWithTheTemporaryParkAndRejectsAMissingVersion() {
        // A serial number with no device row still gets 200, with the fixed temporary park code
        // and token and no cached session. The same serial with a null version gets 400.
        String sn = "SN5-unknown-" + System.nanoTime();
        P2cBaseResponse<RegisterDeviceResponse> unknown = aliIoTDeviceService.registerDevice(register(sn, "v3"), null, sn);
        assertEquals(200, unknown.getCode());
        assertEquals("P999", unknown.getData().getParkCode());
        assertEquals("TEMPTOKEN", unknown.getData().getToken());
        assertNull(cacheHandle.getDeviceInfo(sn));

        P2cBaseResponse<RegisterDeviceResponse> noVersion = aliIoTDeviceService.registerDevice(register(sn, null), null, sn);
        assertEquals(400, noVersion.getCode());
    }

    @Test
    void offlineThenOnlineWritesTheDeviceStatusAndTheOfflineRecord() {
        P2cTestData.Lane lane = data().lane(1, "v3", new Date());
        String sn = lane.camera.getSerialNumber();
        // Seeds the last heartbeat time in seconds (1700000000). Going offline copies this value
        // into the offline record as the last connection time.
        redisUtils.hPut("p2c:heartbeat:time", sn, 1700000000L);

        // Status 3 is expected to set the device status column to 2 and to open an offline record
        // with no reconnect time.
        assertEquals("200", aliIoTDeviceService.deviceStatus(sn, null, 3).getCode());
        assertEquals(2, data().device(sn).getStatus());
        HeartbeatOffline offline = heartbeatOfflineDao.selectLast(lane.park.getId(), sn);
        assertEquals(1700000000L, offline.getLastConnectionTime());
        assertNull(offline.getReconnectTime());

        // The reconnect time is given in milliseconds and stored in seconds: 1700000060000 ms
        // becomes 1700000060 s. The off time is that value minus the last connection time,
        // 1700000060 - 1700000000 = 60. Status 1 then sets the device status column to 1.
        assertEquals("200", aliIoTDeviceService.deviceStatus(sn, 1700000060000L, 1).getCode());
        assertEquals(1, data().device(sn).getStatus());
        offline = heartbeatOfflineDao.selectLast(lane.park.getId(), sn);
        assertEquals(1700000060L, offline.getReconnectTime());
        assertEquals(60L, offline.getOffTime());

        // A status change for a serial with no device row answers with the string code 404.
        assertEquals("404", aliIoTDeviceService.deviceStatus("SN5-none-" + System.nanoTime(), null, 3).getCode());
    }

    @Test
    void heartbeatRebuildsTheSessionAndRecordsTheTime() throws Exception {
        P2cTestData.Lane lane = data().lane(2, "v3", new Date());
        String sn = lane.camera.getSerialNumber();
        HeartbeatRequest heartbeat = new HeartbeatRequest();
        // Device time is sent in seconds, as currentTimeMillis divided by 1000.
        heartbeat.setDeviceTime(System.currentTimeMillis() / 1000);
        heartbeat.setVersion("v4");

        // A heartbeat is routed by its cmd through redirect. It is answered with heartbeat_resp,
        // records the time in the heartbeat hash, rebuilds the cached session from the lane, and
        // later stores the reported version v4 on the device.
        P2cBaseResponse<HeartbeatResponse> response = aliIoTDeviceService.redirect(P2cTestData.request("heartbeat", heartbeat), sn);

        assertEquals(200, response.getCode());
        assertEquals("heartbeat_resp", response.getCmd());
        assertNotNull(response.getData().getCloudTime());
        assertNotNull(redisUtils.hGet("p2c:heartbeat:time", sn, Long.class));
        assertEquals(lane.channel.getInandoutCode(), cacheHandle.getDeviceInfo(sn).getInandoutCode());
        await(() -> "v4".equals(data().device(sn).getProtocolVer()));
    }

    @Test
    void unknownCamerasAndCommandsAreRefusedButOldHeartbeatsAnsweredAnyway() {
        String sn = "SN5-none-" + System.nanoTime();
        HeartbeatRequest heartbeat = new HeartbeatRequest();
        heartbeat.setDeviceTime(System.currentTimeMillis() / 1000);
        heartbeat.setVersion("v3");
        // For an unknown serial, a heartbeat reporting v3 is still answered with 200. The same
        // heartbeat reporting v9 is refused with 12001 and leaves no heartbeat time behind, so the
        // outcome depends on the reported version.
        P2cBaseResponse<HeartbeatResponse> old = aliIoTDeviceService.redirect(P2cTestData.request("heartbeat", heartbeat), sn);
        assertEquals(200, old.getCode());

        heartbeat.setVersion("v9");
        P2cBaseResponse<HeartbeatResponse> recent = aliIoTDeviceService.redirect(P2cTestData.request("heartbeat", heartbeat), sn);
        assertEquals(12001, recent.getCode());
        assertNull(redisUtils.hGet("p2c:heartbeat:time", sn, Long.class));

        P2cTestData.Lane lane = data().lane(1, "v3", new Date());
        // For a known camera, a cmd with no handler answers 404.
        P2cBaseResponse<Object> unknownCmd = aliIoTDeviceService.redirect(P2cTestData.request("no_such_cmd", new HashMap<>()),
                lane.camera.getSerialNumber());
        assertEquals(404, unknownCmd.getCode());
    }

    @Test
    void aDeviceReplyIsRoutedToItsCommandsResponseService() throws Exception {
        P2cTestData.Lane lane = data().lane(1, "v3", new Date());
        String sn = lane.camera.getSerialNumber();
        String messageId = "m" + System.nanoTime();
        // The reply is passed as a JSON string together with its cmd. The service is expected to
        // store a response object under RESP_MSG_ plus the message id, with the code held as a
        // string.
        Map<String, Object> reply = new HashMap<>();
        reply.put("messageId", messageId);
        reply.put("cmd", "hint_resp");
        reply.put("code", 200);
        reply.put("msg", "成功");

        aliIoTDeviceService.dealResponse(sn, "hint_resp", JSON.toJSONString(reply));

        ObjectResponse<?> stored = redisUtils.get("RESP_MSG_" + messageId, ObjectResponse.class);
        assertEquals("200", stored.getCode());
    }

    @Test
    void propertyReportAnswersTheLaneSettingsAndUpdatesTheDevice() throws Exception {
        P2cTestData.Lane lane = data().lane(2, "v3", new Date());
        String sn = lane.camera.getSerialNumber();
        PropertyInfoRequest property = new PropertyInfoRequest();
        property.setVersion("v3");
        property.setProductModel("ICE-C5");
        property.setFirmwareVersion("5.0.2");
        property.setNetwork("4G");
        property.setConnectionMode(2);
        String messageId = "m" + System.nanoTime();
        String topic = "notify.p2c.property." + messageId;
        // The flag value is the message id and the notify topic joined by a slash, kept for 60
        // seconds. It marks that a property report from this device is awaited and says where to
        // publish it.
        redisUtils.set("p2c:property:get:flag:" + sn, messageId + "/" + topic, 60L);
        TopicExchange exchange = new TopicExchange("notify.exchange");
        amqpAdmin.declareExchange(exchange);
        // An anonymous queue bound to that exact routing key on the topic exchange captures the
        // notification that the service is expected to publish.
        Queue queue = new AnonymousQueue();
        amqpAdmin.declareQueue(queue);
        amqpAdmin.declareBinding(BindingBuilder.bind(queue).to(exchange).with(topic));

        P2cBaseResponse<Map<String, Object>> response = aliIoTDeviceService.redirect(P2cTestData.request("property_info", property), sn);

        assertEquals(200, response.getCode());
        assertEquals(lane.park.getParkCode(), response.getData().get("parkCode"));
        assertEquals(2, response.getData().get("enexType"));
        // The answer carries the lane's park code, enexType 2 from the lane setup, and a retention
        // threshold of 60.
        assertEquals(60, response.getData().get("retentionTimeThreshold"));
        await(() -> "5.0.2".equals(data().device(sn).getFirmwareVersion()));
        ParkDevice device = data().device(sn);
        assertEquals("4G", device.getNetwork());
        assertEquals(2, device.getCallMethods());
        // Waits up to 5000 ms for the notification. Its body is UTF-8 JSON carrying the awaited
        // message id and, under message, the reported firmware version.
        Message message = rabbitTemplate.receive(queue.getName(), 5000);
        assertNotNull(message);
        JSONObject notice = JSON.parseObject(new String(message.getBody(), StandardCharsets.UTF_8));
        assertEquals(messageId, notice.getString("messageId"));
        assertEquals("5.0.2", notice.getJSONObject("message").getString("firmwareVersion"));
        assertEquals("ICE-C5", redisUtils.get("p2c:property:get:info:" + sn, PropertyInfoRequest.class).getProductModel());

        // Reusing the same request with an unlisted version is expected to return 401 with the
        // fixed message asserted below.
        property.setVersion("v99");
        P2cBaseResponse<Map<String, Object>> unknown = aliIoTDeviceService.redirect(P2cTestData.request("property_info", property), sn);
        assertEquals(401, unknown.getCode());
        assertEquals("版本号不存在", unknown.getMsg());
    }

    @Test
    void taskProgressCountsTheSubTaskMarksTheRecordsAndClosesTheBatch() {
        P2cTestData.Lane lane = data().lane(1, "v3", new Date());
        String sn = lane.camera.getSerialNumber();
        Long parkId = lane.park.getId();
        String taskId = "T" + System.nanoTime();
        BatchsendTask task = new BatchsendTask();
        task.setTaskId(taskId);
        task.setParkId(parkId);
        task.setStatus(2);
        batchsendTaskDao.insert(task);
        BatchsendTaskSub sub = new BatchsendTaskSub();
        sub.setTaskId(taskId);
        sub.setParkId(parkId);
        sub.setSn(sn);
        sub.setServiceType(202);
        sub.setTotalNum(2);
        sub.setStatus(2);
        batchsendTaskSubDao.insert(sub);
        String subKey = "batchdown:task:sub:" + sub.getId();
        String dataKey = "batchdown:task:data:" + sub.getId() + ":8";
        // Clears keys left by earlier runs, so the pushes below start from empty lists.
        redisUtils.remove(subKey);
        redisUtils.remove(dataKey);
        Map<String, Object> progress = new HashMap<>();
        progress.put("totalNum", 2);
        progress.put("successNum", 0);
        progress.put("failNum", 0);
        progress.put("serviceType", 202);
        progress.put("taskId", taskId);
        redisUtils.hPutAll(subKey, progress);
        redisUtils.lRightPush("batchdown:task:" + taskId, sub.getId());
        SendInfo first = new SendInfo(parkId, System.nanoTime(), 8);
        SendInfo second = new SendInfo(parkId, System.nanoTime(), 8);
        sendinfoDao.insert(first);
        sendinfoDao.insert(second);
        redisUtils.lRightPushAll(dataKey, Arrays.asList(first.getServiceId(), second.getServiceId()));
        redisUtils.set("batchdown:open:" + parkId + ":8", 1);
        // Reports 2 processed and 1 failed with isEnd set. By the assertions, success becomes 2 -
        // 1 = 1, the second queued id is recorded as the failed one, and the first record is
        // marked successful.
        TaskProgressRequest request = new TaskProgressRequest();
        request.setSubTaskId(String.valueOf(sub.getId()));
        request.setThisNum(2);
        request.setThisFailNum(1);
        request.setDoneNum(2);
        request.setThisFailReason("名单已满");
        request.setIsEnd(1);

        P2cBaseResponse<Void> response = aliIoTDeviceService.redirect(P2cTestData.request("task_progress", request), sn);

        assertEquals(200, response.getCode());
        assertEquals(1, redisUtils.hGet(subKey, "successNum", Integer.class));
        assertEquals(String.valueOf(second.getServiceId()), redisUtils.hGet(subKey, "failIds", String.class));
        // Ending the sub-task sets its status to 3 in both Redis and the table. Because it is the
        // task's only sub-task, the batch row also reaches 3 and the park's open flag is removed.
        assertEquals(3, redisUtils.hGet(subKey, "status", Integer.class));
        BatchsendTaskSub subRow = batchsendTaskSubDao.selectById(sub.getId());
        assertEquals(3, subRow.getStatus());
        assertEquals(1, subRow.getFailNum());
        assertEquals(3, batchsendTaskDao.selectById(task.getId()).getStatus());
        assertEquals(SendInfo.StatusEnum._SUCCESS.getCode(), sendinfoDao.selectById(first.getId()).getStatus());
        assertFalse(redisUtils.exists("batchdown:open:" + parkId + ":8"));

        // A progress report without a sub-task id is rejected with 400.
        request.setSubTaskId(null);
        assertEquals(400, aliIoTDeviceService.redirect(P2cTestData.request("task_progress", request), sn).getCode());
    }
}
