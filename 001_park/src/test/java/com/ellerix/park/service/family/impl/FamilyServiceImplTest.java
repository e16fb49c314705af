/*
 * Integration tests for the family-car service: the per-park rule; adding, deleting, listing,
 * importing and exporting cars; using free time on exit; and pushing car changes down to the park.
 * Each test creates its own park with a random suffix through SQL, plus a ParkConfig row whose
 * dataCollection sets the mode. It also writes the park's protocol into the pnc:protocol Redis
 * hash, or removes the entry so the park has no link. Messages sent down are caught by MQTT
 * subscribers on the configured publish topic, or by a Redis listener for a socket-protocol park,
 * and their service name, signature and bizContent are checked. Subscribers opened during a test
 * are closed after it.
 */
package com.ellerix.park.service.family.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.excel.EasyExcel;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.basics.dao.park.ParkConfigDao;
import com.ellerix.cloudcenter.domain.PageResult;
import com.ellerix.cloudcenter.domain.request.pnc.DataCenterBaseRequest;
import com.ellerix.common.constants.RedisKeyConstants;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.utils.SignTools;
import com.ellerix.common.utils.UUIDTools;
import com.ellerix.park.config.MqttConfig;
import com.ellerix.park.dao.family.FamilyCarDao;
import com.ellerix.park.dao.family.FamilyCarRecordDao;
import com.ellerix.park.domain.dto.family.FamilyCarCfgDto;
import com.ellerix.park.domain.dto.family.FamilyCarDto;
import com.ellerix.park.domain.dto.family.FamilyCarImport;
import com.ellerix.park.domain.dto.family.FamilyCarOrderDto;
import com.ellerix.park.domain.entity.family.FamilyCar;
import com.ellerix.park.domain.entity.family.FamilyCarRecord;
import com.ellerix.park.domain.request.family.FamilyCarCfgParam;
import com.ellerix.park.domain.request.family.FamilyCarOrderParam;
import com.ellerix.park.domain.request.family.FamilyCarParam;
import com.ellerix.park.rpc.VipTestData;
import com.ellerix.park.service.family.FamilyService;
import com.ellerix.third.utils.RedisUtils;
import com.ellerix.user.domain.vo.SaasLoginUser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.listener.ChannelTopic;
import org.springframework.data.redis.listener.RedisMessageListenerContainer;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;

@SpringBootTest
class FamilyServiceImplTest {

    @Autowired
    private FamilyService familyService;
    @Autowired
    private FamilyCarDao familyCarDao;
    @Autowired
    private FamilyCarRecordDao familyCarRecordDao;
    @Autowired
    private ParkConfigDao parkConfigDao;
    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    private RedisUtils redisUtils;
    @Autowired
    private StringRedisTemplate stringRedisTemplate;
    @Autowired
    private MqttConfig mqttConfig;

    /**
     * Holds every MQTT client a test opens, so the after-each hook can close them all.
     */
    private final List<MqttClient> subscribers = new ArrayList<>();
    /**
     * The current month in yyyy-MM form, used as the recharge month for added and imported cars.
     */
    private final String month = YearMonth.now().toString();

    @AfterEach
    void closeSubscribers() throws Exception {
        for (MqttClient client : subscribers) {
            // Each client is disconnected before it is closed, and the list is cleared so the next
            // test starts empty.
            client.disconnect();
            client.close();
        }
        subscribers.clear();
    }

    @Test
    void cfgAddUpdatesTheParkRuleAndIsListed() {
        TestPark park = newPark(2, "2");
        addCfg(park.id, 10);
        // After two adds for the same park, the list below still shows a total of one rule.
        addCfg(park.id, 20);

        FamilyCarCfgParam update = new FamilyCarCfgParam();
        update.setParkId(park.id);
        update.setRechargeDuration(30);
        update.setIsClearTime(0);
        // The update changes the rule to 30 hours and turns isClearTime off, and the list must
        // show both values.
        assertEquals("200", familyService.carCfgUpdate(update).getCode());

        FamilyCarCfgParam query = new FamilyCarCfgParam();
        query.setParkId(park.id);
        PageResult<FamilyCarCfgDto> page = familyService.carCfgList(query);
        assertEquals(1, page.getTotal());
        FamilyCarCfgDto cfg = page.getList().get(0);
        assertEquals(park.name, cfg.getParkName());
        assertEquals(30, cfg.getRechargeDuration());
        assertEquals(0, cfg.getIsClearTime());
    }

    @Test
    void carAddSavesTheCarAndItsRecordSendsItToThePncAndListsIt() throws Exception {
        TestPark park = newPark(2, "2");
        addCfg(park.id, 10);
        // The subscription is made before the add so the pushed message is not missed.
        BlockingQueue<String> downs = subscribe(park.code);

        assertEquals("200", familyService.carAdd(carParam(park.id, "粤A17001")).getCode());

        FamilyCar car = familyCarDao.selectOne(Wrappers.lambdaQuery(FamilyCar.class).eq(FamilyCar::getParkId, park.id));
        assertEquals(1, car.getProcessStatus());
        // The 10 hours are stored in seconds: 10 × 3600 = 36000, all of it remaining and none
        // used.
        assertEquals(36000, car.getRechargeDuration());
        assertEquals(36000, car.getRemainingDuration());
        assertEquals(0, car.getElapsedDuration());
        // The begin and end times are widened to the start and the end of their days.
        assertEquals("00:00:00", new SimpleDateFormat("HH:mm:ss").format(car.getBeginTime()));
        assertEquals("23:59:59", new SimpleDateFormat("HH:mm:ss").format(car.getEndTime()));
        FamilyCarRecord record = familyCarRecordDao.selectOne(Wrappers.lambdaQuery(FamilyCarRecord.class).eq(FamilyCarRecord::getCarId, car.getId()));
        assertEquals(1, record.getStatus());
        // The operator on the record comes from the param's userName.
        assertEquals("tester", record.getOperator());

        String sent = downs.poll(10, TimeUnit.SECONDS);
        assertNotNull(sent);
        DataCenterBaseRequest request = JSON.parseObject(sent, DataCenterBaseRequest.class);
        assertEquals("familyCarFreeTime", request.getServiceName());
        assertEquals(park.code, request.getParkCode());
        // The message is signed with the park key saved by newPark.
        assertTrue(SignTools.verifyMD5Sign(request, park.key));
        JSONObject biz = (JSONObject) request.getBizContent();
        assertEquals(car.getId(), biz.getLong("id"));
        assertEquals(1, biz.getIntValue("operationType"));
        assertEquals("粤A17001", biz.getString("plateNum"));
        assertEquals(36000, biz.getIntValue("duration"));
        // The exact text sent is also kept in Redis under send_ plus the message id.
        assertEquals(sent, redisUtils.get("send_" + request.getMessageId(), String.class));

        FamilyCarParam query = new FamilyCarParam();
        query.setParkId(park.id);
        PageResult<FamilyCarDto> page = familyService.getCarList(query);
        assertEquals(1, page.getTotal());
        assertEquals(park.name, page.getList().get(0).getParkName());
    }

    @Test
    void carAddIsRefusedForAnotherModeNoRuleNoPncLinkOrATwin() {
        TestPark p2c = newPark(1, "2");
        addCfg(p2c.id, 10);
        // A park with dataCollection 1 is refused, even though it has a rule.
        assertResponse("400", "不是端网云类型", familyService.carAdd(carParam(p2c.id, "粤A17002")));

        TestPark noRule = newPark(2, "2");
        assertResponse("400", "车场未配置亲情车规则，请先添加规则", familyService.carAdd(carParam(noRule.id, "粤A17002")));

        // A null protocol removes the park from the pnc:protocol hash, and the add then fails with
        // 500.
        TestPark offline = newPark(2, null);
        addCfg(offline.id, 10);
        assertResponse("500", "本地中心服务与云端服务器连接异常，无法导入/删除/添加", familyService.carAdd(carParam(offline.id, "粤A17002")));

        TestPark park = newPark(2, "2");
        addCfg(park.id, 10);
        assertEquals("200", familyService.carAdd(carParam(park.id, "粤A17002")).getCode());
        // A second add of the same plate is refused, and the count below shows no second row was
        // written.
        assertResponse("400", "亲情车已添加", familyService.carAdd(carParam(park.id, "粤A17002")));
        assertEquals(1L, familyCarDao.selectCount(Wrappers.lambdaQuery(FamilyCar.class).eq(FamilyCar::getParkId, park.id)));
    }

    @Test
    void delCarMarksTheCarDeletedSendsTheDeleteAndRecordsBothOperations() throws Exception {
        TestPark park = newPark(2, "2");
        addCfg(park.id, 10);
        familyService.carAdd(carParam(park.id, "粤A17003"));
        FamilyCar car = familyCarDao.selectOne(Wrappers.lambdaQuery(FamilyCar.class).eq(FamilyCar::getParkId, park.id));
        // The subscription is made after the add, so the first message caught is the delete.
        BlockingQueue<String> downs = subscribe(park.code);

        assertEquals("200", familyService.delCar(car.getId(), "remover").getCode());

        // The delete is soft: the row remains, with processStatus 0, and it drops out of the list
        // below.
        assertEquals(0, familyCarDao.selectById(car.getId()).getProcessStatus());
        JSONObject biz = JSON.parseObject(downs.poll(10, TimeUnit.SECONDS)).getJSONObject("bizContent");
        assertEquals(0, biz.getIntValue("operationType"));
        assertEquals("粤A17003", biz.getString("plateNum"));
        FamilyCarParam query = new FamilyCarParam();
        query.setParkId(park.id);
        assertEquals(0, familyService.getCarList(query).getTotal());

        FamilyCarOrderParam recordQuery = new FamilyCarOrderParam();
        recordQuery.setParkId(park.id);
        PageResult<FamilyCarOrderDto> records = familyService.carRecordList(recordQuery);
        // Two records, newest first: the delete with status 2, then the add with status 1.
        assertEquals(2, records.getTotal());
        FamilyCarOrderDto deleted = records.getList().get(0);
        assertEquals(2, deleted.getStatus());
        assertEquals(0, deleted.getProcessStatus());
        assertEquals("remover", deleted.getOperator());
        assertEquals(park.name, deleted.getParkName());
        assertEquals(1, records.getList().get(1).getStatus());
    }

    @Test
    void carImportInsertsAsksBeforeOverwritingThenOverwrites() throws Exception {
        TestPark park = newPark(2, "2");
        // A rule of 8 hours gives 28800 seconds for every imported car, since the import rows
        // carry no duration.
        addCfg(park.id, 8);
        BlockingQueue<String> downs = subscribe(park.code);
        List<FamilyCarImport> rows = Arrays.asList(importRow(park.name, "粤A17004", month), importRow(park.name, "粤A17005", month));

        // A successful import answers with code 5199 and a count of new and overwritten rows.
        assertResponse("5199", "导入成功。总计处理 2 条记录，其中新增 2 条，覆盖更新 0 条。",
                familyService.carImport(xlsx(rows), false, user()));
        List<FamilyCar> cars = familyCarDao.selectList(Wrappers.lambdaQuery(FamilyCar.class).eq(FamilyCar::getParkId, park.id));
        assertEquals(2, cars.size());
        FamilyCar car = cars.get(0);
        assertEquals(28800, car.getRechargeDuration());
        // Imported cars run from the first day of the recharge month to its last day at 23:59:59.
        assertEquals(month + "-01 00:00:00", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(car.getBeginTime()));
        assertEquals(YearMonth.now().atEndOfMonth() + " 23:59:59", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(car.getEndTime()));
        // One message is sent down for each imported row.
        assertNotNull(downs.poll(10, TimeUnit.SECONDS));
        assertNotNull(downs.poll(10, TimeUnit.SECONDS));

        // The same rows imported again without overwrite are not saved. The service answers 4399
        // and asks whether to overwrite the 2 existing records.
        assertResponse("4399", "检测到2条记录在平台中已存在，是否覆盖平台原有记录？",
                familyService.carImport(xlsx(rows), false, user()));

        // The first car is marked as partly used so the overwrite can be seen resetting elapsed
        // time to 0 and remaining time to the full 28800.
        car.setElapsedDuration(600);
        car.setRemainingDuration(28200);
        familyCarDao.updateById(car);
        assertResponse("5199", "导入成功。总计处理 2 条记录，其中新增 0 条，覆盖更新 2 条。",
                familyService.carImport(xlsx(rows), true, user()));
        FamilyCar overwritten = familyCarDao.selectById(car.getId());
        assertEquals(0, overwritten.getElapsedDuration());
        assertEquals(28800, overwritten.getRemainingDuration());
        // Four records: two from the first import and two from the overwrite; the import that
        // asked for confirmation added none.
        assertEquals(4L, familyCarRecordDao.selectCount(Wrappers.lambdaQuery(FamilyCarRecord.class).eq(FamilyCarRecord::getParkId, park.id)));
    }

    @Test
    void carImportRefusesAWrongHeaderARepeatedPlateAndAPastMonth() throws Exception {
        TestPark park = newPark(2, "2");
        addCfg(park.id, 8);

        // The header is written by hand, with 车牌 in column 2 where the template expects 车牌号, so
        // the error names column 2.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<List<String>> head = Arrays.asList(Collections.singletonList("车场名称"), Collections.singletonList("车牌"),
                Collections.singletonList("车主姓名"), Collections.singletonList("联系电话"), Collections.singletonList("当前充值周期"));
        EasyExcel.write(out).head(head).sheet().doWrite(Collections.singletonList(Arrays.asList(park.name, "粤A17006", "李四", "13800000000", month)));
        ObjectResponse<?> wrongHeader = familyService.carImport(new MockMultipartFile("file", "cars.xlsx", null, out.toByteArray()), false, user());
        assertEquals("500", wrongHeader.getCode());
        assertTrue(wrongHeader.getMsg().contains("导入模板不正确：第 2 列表头不匹配。期望：车牌号，实际：车牌。"), wrongHeader.getMsg());

        List<FamilyCarImport> twins = Arrays.asList(importRow(park.name, "粤A17006", month), importRow(park.name, "粤A17006", month));
        // Duplicate plates are reported by sheet row number; the header is row 1, so the two data
        // rows are 2 and 3.
        assertResponse("400", "车牌号：粤A17006，在以下行号[2, 3]重复。", familyService.carImport(xlsx(twins), false, user()));

        List<FamilyCarImport> past = Collections.singletonList(importRow(park.name, "粤A17006", "2020-01"));
        // A month before the current one is refused with its cell position, row 2, column 5.
        assertResponse("400", "第2行第5列：不允许充值当前年月之前的日期,", familyService.carImport(xlsx(past), false, user()));

        // None of the three refused imports may leave a car behind.
        assertEquals(0L, familyCarDao.selectCount(Wrappers.lambdaQuery(FamilyCar.class).eq(FamilyCar::getParkId, park.id)));
    }

    @Test
    void carExportFormatsTheListedCarsForTheSheet() {
        TestPark park = newPark(2, "2");
        addCfg(park.id, 10);
        FamilyCarParam param = carParam(park.id, "粤A17007");
        familyService.carAdd(param);
        FamilyCarParam query = new FamilyCarParam();
        query.setParkId(park.id);

        // Export takes the DTOs already listed and fills in their display strings.
        List<FamilyCarDto> exported = familyService.carExport(familyService.getCarList(query).getList());

        FamilyCarDto dto = exported.get(0);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        assertEquals(day.format(param.getBeginTime()) + "至" + day.format(param.getEndTime()), dto.getAgingStr());
        assertEquals("正常", dto.getStatusStr());
        // 36000 seconds is shown as 10 小时 0 分钟 0 秒.
        assertEquals("10 小时 0 分钟 0 秒", dto.getRechargeDurationStr());
        assertEquals("0 小时 0 分钟 0 秒", dto.getElapsedDurationStr());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        EasyExcel.write(out, FamilyCarDto.class).sheet().doWrite(exported);
        // headRowNumber(0) reads the header as row 0, so the 有效期 title is at index 0 and the first
        // car at index 1.
        List<Map<Integer, String>> sheet = EasyExcel.read(new ByteArrayInputStream(out.toByteArray())).sheet().headRowNumber(0).doReadSync();
        assertEquals("有效期", sheet.get(0).get(5));
        assertEquals(dto.getAgingStr(), sheet.get(1).get(5));
        assertEquals(park.name, sheet.get(1).get(0));
    }

    @Test
    void exitDurationIsTakenFromTheCurrentMonthsFreeTime() {
        TestPark park = newPark(2, "2");
        addCfg(park.id, 10);
        familyService.carAdd(carParam(park.id, "粤A17008"));
        long now = System.currentTimeMillis() / 1000;

        // Using 3600 seconds leaves 36000 - 3600 = 32400.
        familyService.updateFamilyCarDuration(park.id, "粤A17008", 3600, now);
        assertDurations(park.id, 3600, 32400);

        // Another 40000 is more than the 32400 left, so elapsed stops at the full 36000 and
        // remaining at 0 instead of going negative.
        familyService.updateFamilyCarDuration(park.id, "粤A17008", 40000, now);
        assertDurations(park.id, 36000, 0);

        FamilyCar car = familyCarDao.selectOne(Wrappers.lambdaQuery(FamilyCar.class).eq(FamilyCar::getParkId, park.id));
        car.setElapsedDuration(0);
        car.setRemainingDuration(36000);
        familyCarDao.updateById(car);
        // The exit time is the 15th of last month in the system zone, in seconds.
        long lastMonth = YearMonth.now().minusMonths(1).atDay(15).atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
        familyService.updateFamilyCarDuration(park.id, "粤A17008", 3600, lastMonth);
        // An exit outside the current month leaves the durations unchanged.
        assertDurations(park.id, 0, 36000);
    }

    @Test
    void downFamilyCarParamPublishesOnTheSocketTopicForAWsParkAndRefusesAnUnknownPark() throws Exception {
        // Protocol 1 makes the service publish on the Redis socket topic instead of MQTT.
        TestPark park = newPark(2, "1");
        BlockingQueue<String> published = new LinkedBlockingQueue<>();
        RedisMessageListenerContainer container = new RedisMessageListenerContainer();
        container.setConnectionFactory(stringRedisTemplate.getConnectionFactory());
        // Only messages naming this park's code are kept, so messages for other parks on the
        // shared topic are ignored.
        container.addMessageListener((message, pattern) -> {
            String body = new String(message.getBody(), StandardCharsets.UTF_8);
            if (body.contains(park.code)) {
                published.add(body);
            }
        }, new ChannelTopic(RedisKeyConstants.SOCKET_MSG_TOPIC));
        // afterPropertiesSet initialises the container before start; it is destroyed in the
        // finally block below so the listener does not outlive the test.
        container.afterPropertiesSet();
        container.start();
        try {
            // A date on the 3rd of the current month, which must come back as startDate in
            // yyyy-MM-dd form.
            Date day = new SimpleDateFormat("yyyy-MM-dd").parse(month + "-03");
            String messageId = familyService.downFamilyCarParam(park.id, 9L, 1, "粤A17009", day, day, 7200);

            assertNotNull(messageId);
            JSONObject socketMessage = JSON.parseObject(published.poll(10, TimeUnit.SECONDS));
            assertEquals("pnc", socketMessage.getString("module"));
            assertEquals(park.code, socketMessage.getString("clientName"));
            assertEquals(1, socketMessage.getIntValue("protocolType"));
            // The socket message wraps the signed request as JSON text in its content field.
            DataCenterBaseRequest request = JSON.parseObject(socketMessage.getString("content"), DataCenterBaseRequest.class);
            assertEquals(messageId, request.getMessageId());
            assertTrue(SignTools.verifyMD5Sign(request, park.key));
            JSONObject biz = (JSONObject) request.getBizContent();
            assertEquals(month + "-03", biz.getString("startDate"));
            assertEquals(7200, biz.getIntValue("duration"));
        } finally {
            container.destroy();
        }

        // An unknown park id gives null instead of a message id.
        assertNull(familyService.downFamilyCarParam(-17L, 9L, 1, "粤A17009", new Date(), new Date(), 7200));
    }

    /**
     * Reads the park's only car and checks its elapsed and remaining seconds.
     */
    private void assertDurations(Long parkId, int elapsed, int remaining) {
        FamilyCar car = familyCarDao.selectOne(Wrappers.lambdaQuery(FamilyCar.class).eq(FamilyCar::getParkId, parkId));
        assertEquals(elapsed, car.getElapsedDuration());
        assertEquals(remaining, car.getRemainingDuration());
    }

    private void assertResponse(String code, String msg, ObjectResponse<?> response) {
        // The response message is passed as the failure text, so a wrong code shows the reason the
        // service gave.
        assertEquals(code, response.getCode(), response.getMsg());
        assertEquals(msg, response.getMsg());
    }

    private static class TestPark {
        Long id;
        String code;
        String name;
        String key;
    }

    /**
     * Creates a park with a unique code, name and key, a ParkConfig row with the given
     * dataCollection, and the protocol entry. VipTestData.insert is used here for the generated
     * id.
     */
    private TestPark newPark(int dataCollection, String protocol) {
        TestPark park = new TestPark();
        String suffix = UUIDTools.generateShortUuid();
        park.code = "F17" + suffix;
        park.name = "亲情车场" + suffix;
        park.key = "key" + suffix;
        park.id = VipTestData.insert(jdbcTemplate, "INSERT INTO park (park_code, park_name, `key`) VALUES (?, ?, ?)", park.code, park.name, park.key);
        ParkConfig config = new ParkConfig();
        config.setParkId(park.id);
        config.setDataCollection(dataCollection);
        parkConfigDao.insert(config);
        // A null protocol removes any existing entry for this id, instead of leaving an old value
        // in place.
        if (protocol != null) {
            redisUtils.hPut("pnc:protocol", park.id.toString(), protocol);
        } else {
            redisUtils.hDelete("pnc:protocol", park.id.toString());
        }
        return park;
    }

    /**
     * Adds a rule with the given hours, isClearTime 1 and operator tester, and fails the test
     * unless the service answers 200.
     */
    private void addCfg(Long parkId, int hours) {
        FamilyCarCfgParam param = new FamilyCarCfgParam();
        param.setParkId(parkId);
        param.setRechargeDuration(hours);
        param.setIsClearTime(1);
        param.setUserName("tester");
        assertEquals("200", familyService.carCfgAdd(param).getCode());
    }

    private FamilyCarParam carParam(Long parkId, String plateNum) {
        FamilyCarParam param = new FamilyCarParam();
        param.setParkId(parkId);
        param.setPlateNum(plateNum);
        param.setName("张三");
        param.setPhone("13800000000");
        param.setRechargeMonth(month);
        param.setBeginTime(new Date());
        // The car is valid from now for ten days.
        param.setEndTime(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(10)));
        param.setRechargeDuration(10);
        param.setUserName("tester");
        return param;
    }

    private FamilyCarImport importRow(String parkName, String plateNum, String rechargeMonth) {
        FamilyCarImport row = new FamilyCarImport();
        row.setParkName(parkName);
        row.setPlateNum(plateNum);
        row.setName("王五");
        row.setPhone("13900000000");
        row.setRechargeMonth(rechargeMonth);
        return row;
    }

    private MockMultipartFile xlsx(List<FamilyCarImport> rows) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        EasyExcel.write(out, FamilyCarImport.class).sheet().doWrite(rows);
        return new MockMultipartFile("file", "cars.xlsx", null, out.toByteArray());
    }

    /**
     * The importing user carries only park id -1.
     */
    private SaasLoginUser user() {
        SaasLoginUser user = new SaasLoginUser();
        user.setUserName("importer");
        user.setParkIds(Collections.singletonList(-1L));
        return user;
    }

    private BlockingQueue<String> subscribe(String parkCode) throws Exception {
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        // Each subscriber gets a random client id, so parallel clients do not push each other off
        // the broker.
        MqttClient client = new MqttClient(mqttConfig.getBrokerUrl(), "park-i17-sub-" + UUIDTools.getUuid(), new MemoryPersistence());
        client.connect();
        // The client is listed before subscribing, so it is closed even if subscribe throws.
        subscribers.add(client);
        // The topic is the configured publish topic plus /<parkCode>/, with QoS 1; payloads are
        // queued as UTF-8 text.
        client.subscribe(mqttConfig.getPubTopic() + "/" + parkCode + "/", 1,
                (topic, message) -> received.add(new String(message.getPayload(), StandardCharsets.UTF_8)));
        return received;
    }
}
