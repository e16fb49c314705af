/*
 * Integration tests drive the data-report entry point end to end. Each test inserts a park and its
 * config through the DAOs, builds a signed request with report, passes the JSON text to the
 * service and parses the reply. It then checks the reply code together with the rows, Redis keys,
 * RabbitMQ messages or device files the service produced. Park codes get a System.nanoTime suffix
 * so that rows from earlier runs do not match. Nearly every park uses data-collection mode 2; mode
 * 1 is used once, to show the dispatcher refusing it. Queue tests declare their queue first, then
 * read it with receive until the message for their own channel turns up.
 */
package com.ellerix.park.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.basics.dao.charge.ChargeNaturaldayDao;
import com.ellerix.basics.dao.charge.ChargeOnceDao;
import com.ellerix.basics.dao.charge.ParkChargeconfigDao;
import com.ellerix.basics.dao.device.ParkDeviceDao;
import com.ellerix.basics.dao.park.ParkConfigDao;
import com.ellerix.basics.dao.park.ParkDao;
import com.ellerix.basics.dao.park.ParkInoutdeviceDao;
import com.ellerix.basics.domain.entity.charge.ChargeNaturalday;
import com.ellerix.basics.domain.entity.charge.ChargeOnce;
import com.ellerix.basics.domain.entity.device.ParkDevice;
import com.ellerix.basics.domain.entity.park.ParkChargeconfig;
import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.api.IDataReportService;
import com.ellerix.common.utils.SignTools;
import com.ellerix.order.dao.OrderInfoDao;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.park.dao.park.ParkGuideDao;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.domain.entity.park.ParkGuide;
import com.ellerix.third.dao.send.SendinfoDao;
import com.ellerix.third.domain.entity.third.SendInfo;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.park.handle.CacheHandle;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.util.FileSystemUtils;

/**
 * Loads the full application context, so the database, Redis, the RabbitMQ broker and the
 * iot.local-dir directory must all be reachable. Nothing here is rolled back, so tests are kept
 * apart by unique codes rather than by cleanup.
 */
@SpringBootTest
class DataReportServiceImplTest {

    /**
     * Entry point under test: it takes the whole request as a JSON string and returns the reply as
     * a JSON string.
     */
    @Autowired
    private IDataReportService dataReportService;
    @Autowired
    private ParkDao parkDao;
    @Autowired
    private ParkConfigDao parkConfigDao;
    @Autowired
    private ParkInoutdeviceDao parkInoutdeviceDao;
    @Autowired
    private ParkDeviceDao parkDeviceDao;
    @Autowired
    private ParkChargeconfigDao parkChargeconfigDao;
    @Autowired
    private ChargeNaturaldayDao chargeNaturaldayDao;
    @Autowired
    private ChargeOnceDao chargeOnceDao;
    @Autowired
    private ParkGuideDao parkGuideDao;
    @Autowired
    private SendinfoDao sendinfoDao;
    @Autowired
    private OrderInfoDao orderInfoDao;
    @Autowired
    private StringRedisTemplate redisTemplate;
    /**
     * Declares the push queues before a report so the broker has a queue to hold the pushed
     * message until receive reads it.
     */
    @Autowired
    private AmqpAdmin amqpAdmin;
    /**
     * Seeds the channel-to-robot mapping and the robot token that robotPrintInfo looks up before
     * it writes a print request.
     */
    @Autowired
    private CacheHandle cacheHandle;
    /**
     * Root folder that the robot test lists; outgoing device requests are written under a
     * subfolder named after the device serial number.
     */
    @Value("${iot.local-dir}")
    private String iotDir;
    @Autowired
    private RabbitTemplate rabbitTemplate;

    /**
     * Creates a park with key "secret" and a config row carrying the given data-collection mode.
     * The key is what report signs with, and the mode decides whether the dispatcher serves the
     * park: 2 is served and 1 gets 401. insert fills in park.getId(), which the config row and
     * later rows point at.
     */
    private Park park(int dataCollection) {
        Park park = new Park();
        park.setParkCode("DR" + System.nanoTime());
        park.setKey("secret");
        parkDao.insert(park);
        ParkConfig config = new ParkConfig();
        config.setParkId(park.getId());
        config.setDataCollection(dataCollection);
        parkConfigDao.insert(config);
        return park;
    }

    /**
     * Builds the envelope the service reads (parkCode, serviceName, bizContent, versionNum) and
     * signs those four fields with the park key through SignTools.getMD5Sign. sign is added last
     * so it is not part of its own input; if it were put earlier, the server-side check would see
     * different content. The reply is parsed so tests can read code, msg and data.
     */
    private JSONObject report(Park park, String serviceName, Object bizContent) {
        JSONObject request = new JSONObject();
        request.put("parkCode", park.getParkCode());
        request.put("serviceName", serviceName);
        request.put("bizContent", bizContent);
        request.put("versionNum", "1.0");
        request.put("sign", SignTools.getMD5Sign(request, park.getKey()));
        return JSON.parseObject(dataReportService.report(request.toJSONString()));
    }

    /**
     * One channel holding one camera must come back as channelNum 1 with a channel entry giving
     * the code, deviceNum 1 and the camera serial number.
     */
    @Test
    void channelInfoAnswersChannelsAndDevices() {
        Park park = park(2);
        ParkInoutdevice channel = new ParkInoutdevice();
        channel.setParkId(park.getId());
        channel.setInandoutCode("C1");
        channel.setInandoutName("东入口");
        channel.setInandoutType(1);
        parkInoutdeviceDao.insert(channel);
        ParkDevice camera = new ParkDevice();
        camera.setParkId(park.getId());
        // Links the camera to the channel through the channel's generated id, narrowed to int for
        // the device field.
        camera.setChannelId(channel.getId().intValue());
        camera.setDeviceNo("D1");
        // The park id in the serial number keeps it unique across runs, so the assert cannot pass
        // on a device from another park.
        camera.setSerialNumber("SN" + park.getId());
        camera.setType(1);
        parkDeviceDao.insert(camera);

        JSONObject response = report(park, "channelInfo", new JSONObject());

        assertEquals("200", response.getString("code"));
        JSONObject data = response.getJSONObject("data");
        assertEquals(1, data.getIntValue("channelNum"));
        JSONObject channelData = data.getJSONArray("channelData").getJSONObject(0);
        assertEquals("C1", channelData.getString("channelCode"));
        assertEquals(1, channelData.getIntValue("deviceNum"));
        assertEquals("SN" + park.getId(), channelData.getJSONArray("deviceData").getJSONObject(0).getString("serialNumber"));
    }

    /**
     * An upload replaces every rule row of the park, fills the natural-day and once-charge tables
     * from chargeRule, sets guide step 6 to 1, logs a send record and drops the cached rules. A
     * later refused upload must leave the rules from the first upload in place.
     */
    @Test
    void chargeRuleUpReplacesTheParkRules() {
        Park park = park(2);
        ParkChargeconfig old = new ParkChargeconfig();
        old.setParkId(park.getId());
        old.setBilltypecode("OLD" + park.getId());
        old.setBilltype(1);
        parkChargeconfigDao.insert(old);
        ParkGuide guide = new ParkGuide();
        guide.setParkId(park.getId());
        parkGuideDao.insert(guide);
        // Seeds the park rule cache and the cache entry for the old code, so the asserts below can
        // show the upload deletes both.
        redisTemplate.opsForValue().set("charge:park:" + park.getId(), "[]");
        redisTemplate.opsForValue().set("charge:natural:code:OLD" + park.getId(), "{}");

        String code = "NEW" + park.getId();
        // freetime 15 ends up in the natural-day row and oncechargefee 5 in the once-charge row,
        // read back below as 15 and 5f.
        JSONObject rule = JSON.parseObject("{\"billtype\":1,\"billtypename\":\"标准\",\"isDefault\":1,\"chargeRule\":"
                + "{\"oneBillmethod\":1,\"isspecialdaycharge\":0,\"freetime\":15,\"firstConfig\":{\"isopenoncecharge\":1,\"oncechargefee\":5}}}");
        rule.put("billtypecode", code);
        // bizContent for this service is an array of rules; here it holds one.
        JSONObject response = report(park, "chargeRuleUp", new JSONArray(List.of(rule)));

        assertEquals("200", response.getString("code"));
        List<ParkChargeconfig> configs = parkChargeconfigDao.selectList(
                Wrappers.<ParkChargeconfig>lambdaQuery().eq(ParkChargeconfig::getParkId, park.getId()));
        assertEquals(1, configs.size());
        assertEquals(code, configs.get(0).getBilltypecode());
        assertEquals(15, chargeNaturaldayDao.selectLimitOne(
                Wrappers.<ChargeNaturalday>lambdaQuery().eq(ChargeNaturalday::getBilltypecode, code)).getFreetime());
        assertEquals(5f, chargeOnceDao.selectLimitOne(
                Wrappers.<ChargeOnce>lambdaQuery().eq(ChargeOnce::getBilltypecode, code)).getOncechargefee());
        assertEquals(1, parkGuideDao.selectLimitOne(
                Wrappers.<ParkGuide>lambdaQuery().eq(ParkGuide::getParkId, park.getId())).getStep6());
        assertEquals("本地上报", sendinfoDao.selectLimitOne(
                Wrappers.<SendInfo>lambdaQuery().eq(SendInfo::getParkId, park.getId())).getRemark());
        assertFalse(redisTemplate.hasKey("charge:park:" + park.getId()));
        assertFalse(redisTemplate.hasKey("charge:natural:code:OLD" + park.getId()));

        // A billtype 3 rule with a 30-minute fee span is answered 400. The select that follows
        // shows the refusal leaves the code stored by the first upload.
        JSONObject hour24 = JSON.parseObject("{\"billtype\":3,\"billtypecode\":\"H24\",\"chargeRule\":{\"details\":[{\"feespantime\":30}]}}");
        JSONObject rejected = report(park, "chargeRuleUp", new JSONArray(List.of(hour24)));
        assertEquals("400", rejected.getString("code"));
        assertEquals(code, parkChargeconfigDao.selectLimitOne(
                Wrappers.<ParkChargeconfig>lambdaQuery().eq(ParkChargeconfig::getParkId, park.getId())).getBilltypecode());
    }

    /**
     * The heartbeat goes into a Redis hash keyed by park id, under the field of the reported id,
     * and its time equals the cloud time returned in data. The key expires after 10800 seconds
     * (three hours); accepting 10700 to 10800 allows for the delay between the write and
     * getExpire.
     */
    @Test
    void chargeStatusKeepsTheHeartbeatForThreeHours() {
        Park park = park(2);
        JSONObject response = report(park, "chargeStatus", JSON.parseObject("{\"id\":7,\"name\":\"收费电脑\",\"time\":1}"));

        assertEquals("200", response.getString("code"));
        long cloudTime = response.getJSONObject("data").getLongValue("time");
        String key = "pnc:heartbeat:charge:" + park.getId();
        // opsForHash().get returns Object, so the stored JSON text is cast to String before
        // parsing.
        JSONObject stored = JSON.parseObject((String) redisTemplate.opsForHash().get(key, "7"));
        assertEquals(cloudTime, stored.getLongValue("time"));
        long ttl = redisTemplate.getExpire(key);
        assertTrue(ttl > 10700 && ttl <= 10800);
    }

    /**
     * The finished order is saved under park id and localOrderNum "L1" with serviceStatus 3, the
     * exit time and the paid price, and the reply echoes orderId along with the cloud orderNum.
     * The same body without orderId is answered 400.
     */
    @Test
    void complateOrderWritesTheFinishedOrder() {
        Park park = park(2);
        // Times are epoch seconds: exitTime 1700003600 is 3600 seconds, one hour, after enterTime
        // 1700000000.
        JSONObject order = JSON.parseObject("{\"orderId\":\"L1\",\"plateNum\":\"粤B12345\",\"enterTime\":1700000000,"
                + "\"exitTime\":1700003600,\"exitChannelId\":\"C2\",\"totalAmount\":\"10.00\",\"paidAmount\":\"10.00\"}");

        JSONObject response = report(park, "complateOrder", order);

        assertEquals("200", response.getString("code"));
        assertEquals("L1", response.getJSONObject("data").getString("orderId"));
        OrderInfo saved = orderInfoDao.selectLimitOne(Wrappers.<OrderInfo>lambdaQuery()
                .eq(OrderInfo::getParkId, park.getId()).eq(OrderInfo::getLocalOrderNum, "L1"));
        assertEquals(response.getJSONObject("data").getString("orderNum"), saved.getOrderNum());
        assertEquals(3, saved.getServiceStatus());
        assertEquals(1700003600L, saved.getExitTime());
        assertEquals("10.00", saved.getPaidPrice());

        order.remove("orderId");
        assertEquals("400", report(park, "complateOrder", order).getString("code"));
    }

    @Test
    void enterIdentifyPushesThePlateWithTheEntryPayUrl() {
        // Declared before reporting so the pushed message has a queue to wait in for receive.
        amqpAdmin.declareQueue(new Queue("pushEnterIdentify"));
        Park park = park(2);
        JSONObject seen = JSON.parseObject("{\"plateNum\":\"无牌车\",\"type\":1,\"channelName\":\"入口\",\"reasonType\":3,\"timestamp\":1700000000}");
        // The channel code carries the park id, so receive can pick this test's message out of
        // ones left in the queue by other runs.
        seen.put("channelCode", "E" + park.getId());

        assertEquals("200", report(park, "enterIdentify", seen).getString("code"));

        // The pushed plate differs from the reported text, so the service rewrites this plate
        // before pushing. The push also carries the park id and an entry-payment URL built from
        // parkCode and channelCode.
        JSONObject pushed = receive("pushEnterIdentify", "E" + park.getId());
        assertEquals("未识别", pushed.getString("plateNum"));
        assertEquals(park.getId(), pushed.getLong("parkId"));
        assertEquals("http://127.0.0.1:8080/pay/enter?parkCode=" + park.getParkCode() + "&channelCode=E" + park.getId(),
                pushed.getString("enterUrl"));
        // Without timestamp the entry report is answered 400.
        seen.remove("timestamp");
        assertEquals("400", report(park, "enterIdentify", seen).getString("code"));
    }

    /**
     * The plate seen at an exit lane is pushed to pushExitIdentify with the rewritten plate text,
     * the park code and the reported totalAmount.
     */
    @Test
    void exitIdentifyPushesThePlateSeenAtTheLane() {
        amqpAdmin.declareQueue(new Queue("pushExitIdentify"));
        Park park = park(2);
        JSONObject seen = JSON.parseObject("{\"plateNum\":\"无牌车\",\"type\":1,\"channelName\":\"出口\",\"totalAmount\":\"8.00\"}");
        seen.put("channelCode", "X" + park.getId());

        assertEquals("200", report(park, "exitIdentify", seen).getString("code"));

        JSONObject pushed = receive("pushExitIdentify", "X" + park.getId());
        assertEquals("未识别", pushed.getString("plateNum"));
        assertEquals(park.getParkCode(), pushed.getString("parkCode"));
        assertEquals("8.00", pushed.getString("totalAmount"));
        // Without type the exit report is answered 400.
        seen.remove("type");
        assertEquals("400", report(park, "exitIdentify", seen).getString("code"));
    }

    /**
     * Takes messages off the queue, waiting up to 3000 ms for each, and skips those whose
     * channelCode differs until one matches. The messages it skips are consumed, not put back. If
     * no message arrives for 3 seconds, the test fails with an AssertionError naming the queue and
     * channel.
     */
    private JSONObject receive(String queue, String channelCode) {
        Message message;
        while ((message = rabbitTemplate.receive(queue, 3000)) != null) {
            JSONObject body = JSON.parseObject(new String(message.getBody(), StandardCharsets.UTF_8));
            if (channelCode.equals(body.getString("channelCode"))) {
                return body;
            }
        }
        throw new AssertionError("no message on " + queue + " for " + channelCode);
    }

    @Test
    void robotPrintInfoSendsTheTicketToTheLaneRobot() throws Exception {
        Park park = park(2);
        String serialNumber = "RB" + park.getId();
        // Removes any folder left for this serial number, so the listing below can only find a
        // file written in this run.
        FileSystemUtils.deleteRecursively(Paths.get(iotDir, serialNumber));
        JSONObject print = JSON.parseObject("{\"channelId\":\"R1\",\"orderId\":\"O1\",\"headMsg\":\"欢迎\",\"qrCodeUrl\":\"http://127.0.0.1/q\"}");
        // No robot is cached yet for channel R1 of this park, so the service answers 3003 and
        // writes nothing.
        assertEquals("3003", report(park, "robotPrintInfo", print).getString("code"));

        // Maps the park's channel R1 to the serial number and caches that robot with token T1;
        // both are needed before the second call answers 200.
        cacheHandle.setChannelRobot(park.getParkCode(), "R1", serialNumber);
        TokenDeviceVo robot = new TokenDeviceVo();
        robot.setToken("T1");
        cacheHandle.setRobotDeviceInfo(serialNumber, robot);
        assertEquals("200", report(park, "robotPrintInfo", print).getString("code"));

        try (Stream<Path> files = Files.list(Paths.get(iotDir, serialNumber))) {
            // Finds the written request by its print_info- prefix; orElseThrow fails the test when
            // no such file exists.
            Path sent = files.filter(file -> file.getFileName().toString().startsWith("print_info-")).findFirst().orElseThrow();
            JSONObject request = JSON.parseObject(Files.readString(sent));
            assertEquals("T1", request.getString("token"));
            assertEquals("O1", request.getJSONObject("bizContent").getString("orderNum"));
            // The file carries the token, the order id renamed to orderNum, and a messageId that
            // the service also records in Redis under MQ_RECORD_ plus that id.
            assertTrue(redisTemplate.hasKey("MQ_RECORD_" + request.getString("messageId")));
        }
    }

    /**
     * The order is found by its local order number. etcPay is 1 while no payment lock exists for
     * it and turns 0 once the lock is set.
     */
    @Test
    void etcPermissionIsRefusedWhileAnotherPaymentHoldsTheLock() {
        Park park = park(2);
        OrderInfo order = new OrderInfo();
        order.setParkId(park.getId());
        order.setOrderNum("O" + park.getId());
        order.setLocalOrderNum("LE" + park.getId());
        order.setEnterTime(1700000000L);
        orderInfoDao.insert(order);
        JSONObject query = new JSONObject();
        query.put("orderId", "LE" + park.getId());

        assertEquals(1, report(park, "etcPermission", query).getJSONObject("data").getIntValue("etcPay"));
        // The lock key is PAY_LOCK_ followed directly by the park code and the cloud order number,
        // with no separator.
        redisTemplate.opsForValue().set("PAY_LOCK_" + park.getParkCode() + order.getOrderNum(), "1");
        assertEquals(0, report(park, "etcPermission", query).getJSONObject("data").getIntValue("etcPay"));
        // A bizContent without orderId is answered 400; the nonce only varies the content with the
        // park id.
        assertEquals("400", report(park, "etcPermission", JSON.parseObject("{\"nonce\":" + park.getId() + "}")).getString("code"));
    }

    @Test
    void dispatcherRejectsUnknownParksModesServicesAndGivesUpAfterFiveFailures() {
        Park unknown = new Park();
        unknown.setParkCode("NOPARK" + System.nanoTime());
        // The unknown park is never inserted, so it has no id or key. Its code is not found, and
        // the service answers 404.
        assertEquals("404", report(unknown, "channelInfo", JSON.parseObject("{\"nonce\":\"" + unknown.getParkCode() + "\"}")).getString("code"));
        Park blacklisted = new Park();
        // This fixed code is answered 400, not the 404 that an unregistered random code gets
        // above.
        blacklisted.setParkCode("P1234");
        assertEquals("400", report(blacklisted, "channelInfo", new JSONObject()).getString("code"));

        // A park in data-collection mode 1 is refused with 401 and the connection-mode message.
        JSONObject wrongMode = report(park(1), "channelInfo", new JSONObject());
        assertEquals("401", wrongMode.getString("code"));
        assertTrue(wrongMode.getString("msg").contains("连接模式不正确"));

        Park park = park(2);
        JSONObject request = new JSONObject();
        request.put("parkCode", park.getParkCode());
        request.put("serviceName", "chargeStatus");
        request.put("versionNum", "1.0");
        request.put("sign", "BAD");
        request.put("bizContent", JSON.parseObject("{\"id\":1}"));
        JSONObject badSign = JSON.parseObject(dataReportService.report(request.toJSONString()));
        assertEquals("401", badSign.getString("code"));
        assertTrue(badSign.getString("msg").contains("验签未通过"));
        // With versionNum and sign both removed, the request still fails the signature check with
        // 401, so an unsigned request is not served.
        request.remove("versionNum");
        request.remove("sign");
        JSONObject unsigned = JSON.parseObject(dataReportService.report(request.toJSONString()));
        assertEquals("401", unsigned.getString("code"));
        assertTrue(unsigned.getString("msg").contains("验签未通过"));

        // Sends the same unknown service five times and gets 404 each time; the sixth identical
        // call gets 200 with the limit message. Failures are therefore remembered between calls,
        // and the nonce ties the content to this park.
        JSONObject bizContent = new JSONObject();
        bizContent.put("nonce", park.getId());
        for (int i = 0; i < 5; i++) {
            assertEquals("404", report(park, "noSuch", bizContent).getString("code"));
        }
        JSONObject given = report(park, "noSuch", bizContent);
        assertEquals("200", given.getString("code"));
        assertEquals("限制访问", given.getString("msg"));
        // A null bizContent is answered 402, even after the limit was hit.
        assertEquals("402", report(park, "noSuch", null).getString("code"));
    }
}
