/*
 * Tests how park settings and lists are sent down to lane cameras: charge and lane rules, free
 * places and the closing of full regions to temporary cars, fleet mode, month-card white lists,
 * LED settings and remote keys. Each test builds its park, lanes and cameras with the DownTestBase
 * helpers and writes rows through the DAOs or JDBC. It then calls a send service and reads what
 * reached the camera. Tests that read IoT messages use park type 1, and those that read MQTT use
 * type 3. Refusals are told apart by response code and message text.
 */
package com.ellerix.park.service.down;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ellerix.basics.dao.charge.ParkChargeconfigDao;
import com.ellerix.basics.dao.park.ParkRegionDao;
import com.ellerix.basics.domain.entity.park.ParkChargeconfig;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.basics.domain.entity.park.ParkRegion;
import com.ellerix.cloudcenter.api.DownSendService;
import com.ellerix.cloudcenter.domain.enumeration.FullCloudDownCmdEnum;
import com.ellerix.cloudcenter.domain.enumeration.P2cDownCmdEnum;
import com.ellerix.cloudcenter.domain.request.p2c.FleetModeRequest;
import com.ellerix.common.domain.SendRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.fee.dao.monthcar.MonthInfoDao;
import com.ellerix.fee.dao.monthcar.MonthProductDao;
import com.ellerix.fee.dao.monthcar.MonthRecordDao;
import com.ellerix.fee.domain.entity.monthcar.MonthInfo;
import com.ellerix.fee.domain.entity.monthcar.MonthProduct;
import com.ellerix.fee.domain.entity.monthcar.MonthRecord;
import com.ellerix.park.dao.park.ParkFreespaceDao;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.domain.entity.park.ParkFreespace;
import com.ellerix.park.service.down.full.impl.FullCloudFleetModeServiceImpl;
import com.ellerix.park.service.down.p2c.DownService;
import com.ellerix.park.service.down.p2c.impl.KeyValueServiceImpl;
import com.ellerix.third.dao.send.SendinfoDao;
import com.ellerix.third.domain.entity.third.SendInfo;

import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

class ListsAndSettingsTest extends DownTestBase {

    @Autowired
    @Qualifier("downSendServiceImpl")
    private DownSendService downSendService;
    @Autowired
    private FreeSpaceSyncService freeSpaceSyncService;
    @Autowired
    private FullCloudFleetModeServiceImpl fleetModeService;
    @Autowired
    private KeyValueServiceImpl keyValueService;
    @Autowired
    @Qualifier("fullCloudWhiteListOperatorServiceImpl")
    private DownService<?, Long> whiteListService;
    @Autowired
    private ParkChargeconfigDao parkChargeconfigDao;
    @Autowired
    private ParkFreespaceDao parkFreespaceDao;
    @Autowired
    private ParkRegionDao parkRegionDao;
    @Autowired
    private MonthRecordDao monthRecordDao;
    @Autowired
    private SendinfoDao sendinfoDao;
    @Autowired
    private MonthInfoDao monthInfoDao;
    @Autowired
    private MonthProductDao monthProductDao;

    /**
     * The free-place tests pass a null service type because they call send2Park and send2Region
     * directly instead of going through the send dispatcher.
     */
    private static SendRequest request(Park park, Integer serviceType, Long serviceId) {
        SendRequest request = new SendRequest();
        request.setParkId(park.getId());
        request.setServiceType(serviceType);
        request.setServiceId(serviceId);
        return request;
    }

    @Test
    void chargeRulesGoToTheParkCamerasTogetherWithTheLaneRules() throws Exception {
        Park park = park("LC", 1);
        String sn = camera(park, channel(park, "A1", 1));
        ParkChargeconfig config = new ParkChargeconfig();
        config.setParkId(park.getId());
        config.setBilltypecode("BILL-" + park.getParkCode());
        config.setBilltypename("临停收费");
        config.setBilltype(9);
        // This default flag comes back as isDefault 1 in the charge_rule message.
        config.setDefaultCharge(1);
        config.setStatus(0);
        parkChargeconfigDao.insert(config);

        // One charge-rule command must produce two messages to the camera: charge_rule with the
        // park's rules and channel_rules with lane A1.
        ObjectResponse<?> response = downSendService.send(request(park, P2cDownCmdEnum.计费规则.getCmdType(), park.getId()));

        assertEquals("200", response.getCode());
        JSONArray rules = JSON.parseArray(awaitIot(sn, "charge_rule", 1).getString("chargeRule"));
        assertEquals("BILL-" + park.getParkCode(), rules.getJSONObject(0).getString("billtypecode"));
        assertEquals(1, rules.getJSONObject(0).getIntValue("isDefault"));
        assertEquals("A1", awaitIot(sn, "channel_rules", 1).getJSONArray("channelRules").getJSONObject(0).getString("inandoutCode"));

        // A park that has a lane and a camera but no charge config answers 404 with the not-found
        // text.
        Park bare = park("LN", 1);
        camera(bare, channel(bare, "A2", 1));
        ObjectResponse<?> none = downSendService.send(request(bare, P2cDownCmdEnum.计费规则.getCmdType(), bare.getId()));
        assertEquals("404", none.getCode());
        assertTrue(none.getMsg().contains("未找到计费规则"));
    }

    @Test
    void freeSpaceGoesToTheMasterLaneAndAFullParkClosesItToTemporaryCars() throws Exception {
        Park park = park("LF", 1);
        ParkRegion region = new ParkRegion();
        region.setParkId(park.getId());
        region.setRegionName("外场");
        // With 0 of 10 places free, an empty threshold of 0 and entry forbidden when full, the
        // lane is expected to close to temporary cars.
        region.setFullEmptynum(0);
        region.setIsFullForbidenter(1);
        parkRegionDao.insert(region);
        ParkInoutdevice channel = channel(park, "F1", 1);
        channel.setRegionId(region.getId());
        channelDao.updateById(channel);
        String sn = camera(park, channel);
        ParkFreespace freespace = new ParkFreespace();
        freespace.setParkId(park.getId());
        freespace.setFreeSpace(0);
        freespace.setRealFreeSpace(0);
        freespace.setTotalNum(10);
        parkFreespaceDao.insert(freespace);

        ObjectResponse<Void> response = freeSpaceSyncService.send2Park(request(park, null, park.getId()), park.getId(), park.getParkCode());

        assertEquals("200", response.getCode());
        JSONObject space = awaitIot(sn, "free_space", 1);
        assertEquals(0, space.getIntValue("freeSpace"));
        assertEquals(10, space.getIntValue("totalSpace"));
        JSONObject rule = awaitIot(sn, "channel_rules", 1).getJSONArray("channelRules").getJSONObject(0);
        assertEquals(0, rule.getIntValue("isAllowTempcarrun"));
        // The full mark is a Redis key built from PARK_FULL_, the park code and the region id.
        assertTrue(redisUtils.exists("PARK_FULL_" + park.getParkCode() + "_" + region.getId()));

        Park empty = park("LE", 1);
        ObjectResponse<Void> noData = freeSpaceSyncService.send2Park(request(empty, null, empty.getId()), empty.getId(), empty.getParkCode());
        // A park with no free-space row answers 410.
        assertEquals("410", noData.getCode());
        assertTrue(noData.getMsg().contains("无车位数据"));
    }

    /** A lane of the region whose LED screen shows the free places of displayRegion, or of the park if null. */
    private ParkInoutdevice regionChannel(Park park, String code, int type, Long regionId, Long displayRegion) {
        ParkInoutdevice channel = channel(park, code, type);
        channel.setRegionId(regionId);
        channelDao.updateById(channel);
        jdbcTemplate.update("INSERT INTO ice_led_config (park_id, channel_id, region_free_space) VALUES (?, ?, ?)",
                park.getId(), channel.getId(), displayRegion);
        return channel;
    }

    @Test
    void anInteriorParkClosesEveryLaneOfAFullRegionToTemporaryCars() throws Exception {
        Park park = park("LI", 1);
        // The park is saved as interior before the region is made, and the region has no free
        // places and closes when full.
        park.setIsInterior(1);
        parkDao.updateById(park);
        ParkRegion region = new ParkRegion();
        region.setParkId(park.getId());
        region.setRegionName("内场");
        region.setFreePark(0);
        region.setFullEmptynum(0);
        region.setIsFullForbidenter(1);
        parkRegionDao.insert(region);
        // Five lanes are created. I1 and I2 are in the region, show it and have cameras. I0 is in
        // the region without a camera. I3 points at a region id shifted by a million that the test
        // never creates. I4 is type 2 and shows the park. Only the two camera lanes are read back.
        regionChannel(park, "I0", 1, region.getId(), region.getId());
        String first = camera(park, regionChannel(park, "I1", 1, region.getId(), region.getId()));
        String second = camera(park, regionChannel(park, "I2", 1, region.getId(), region.getId()));
        regionChannel(park, "I3", 1, region.getId() + 1000000, region.getId());
        regionChannel(park, "I4", 2, region.getId(), null);

        ObjectResponse<Void> response = freeSpaceSyncService.send2Park(request(park, null, park.getId()), park.getId(), park.getParkCode());

        assertEquals("200", response.getCode());
        for (String sn : new String[]{first, second}) {
            // Both camera lanes, not only one, must show the region name and be closed to
            // temporary cars.
            assertEquals("内场", awaitIot(sn, "free_space", 1).getString("showFreeSpaceName"));
            assertEquals(0, awaitIot(sn, "channel_rules", 1).getJSONArray("channelRules").getJSONObject(0).getIntValue("isAllowTempcarrun"));
        }
        // send2Region for the same region must send each camera a second channel_rules message
        // that still refuses temporary cars.
        freeSpaceSyncService.send2Region(request(park, null, park.getId()), park.getId(), park.getParkCode(), region.getId());
        awaitIot(first, "channel_rules", 2);
        assertEquals(0, awaitIot(second, "channel_rules", 2).getJSONArray("channelRules").getJSONObject(0).getIntValue("isAllowTempcarrun"));
    }

    @Test
    void fleetModeIsLoggedOnceTheCameraAccepts() throws Exception {
        Park park = park("LM", 3);
        String sn = camera(park, channel(park, "B1", 1));
        BlockingQueue<String> mqtt = subscribe(sn);
        // Plays the camera. It reads the next MQTT message within 10 seconds, checks that it is
        // fleet_mode and replies with its id field, which the blocking send waits for.
        CompletableFuture<Void> device = CompletableFuture.runAsync(() -> {
            try {
                JSONObject message = JSON.parseObject(mqtt.poll(10, TimeUnit.SECONDS));
                assertEquals("fleet_mode", message.getString("type"));
                fleetModeService.dealResponse(reply(message.getString("id"), "fleet_mode", 200, "成功", null),
                        park.getId(), park.getParkCode(), sn);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });

        ObjectResponse<Void> response = fleetModeService.send(FleetModeRequest.builder().enable(0).build(), sn, park.getId());

        device.get(10, TimeUnit.SECONDS);
        assertEquals("200", response.getCode());
        // queryForMap demands exactly one row, so the accepted command must leave a single log row
        // with the lane code and the sent enable value 0 as its type.
        Map<String, Object> log = jdbcTemplate.queryForMap("SELECT channel_code, type FROM fleet_mode_log WHERE park_id = ?", park.getId());
        assertEquals("B1", log.get("channel_code"));
        assertEquals(0, ((Number) log.get("type")).intValue());
        // An unknown serial gets 3003 instead of a send.
        assertEquals("3003", fleetModeService.send(FleetModeRequest.builder().enable(0).build(), "SN-UNKNOWN", park.getId()).getCode());
    }

    @Test
    void whiteListRefusesARotatingCardAndMarksItsTaskPassed() {
        Park park = park("LW", 3);
        camera(park, channel(park, "W1", 1));
        MonthRecord record = new MonthRecord();
        record.setParkId(park.getId());
        // Month id -1 names no card, and two plates with one place make this record the case that
        // is refused with 406.
        record.setMonthId(-1L);
        record.setPlateNum("粤A40001,粤A40002");
        record.setPlotCount(1);
        monthRecordDao.insert(record);
        Integer type = FullCloudDownCmdEnum.名单下发.getCmdType();

        // Service id -1 names no operation record, so the answer is 410.
        ObjectResponse<?> missing = downSendService.send(request(park, type, -1L));
        assertEquals("410", missing.getCode());
        assertTrue(missing.getMsg().contains("月卡操作记录不存在"));
        ObjectResponse<?> rotating = downSendService.send(request(park, type, record.getId()));
        assertEquals("406", rotating.getCode());
        assertTrue(rotating.getMsg().contains("多车位多车"));

        // Sent in a batch with a task id, the same refused record still ends with its task marked
        // PASS.
        SendInfo task = new SendInfo(park.getId(), record.getId(), type);
        sendinfoDao.insert(task);
        SendRequest batched = request(park, type, record.getId());
        batched.setTaskId(task.getId());
        whiteListService.batchSend(Collections.singletonList(batched), park.getId(), park.getParkCode());
        assertEquals(SendInfo.StatusEnum._PASS.getCode(), sendinfoDao.selectById(task.getId()).getStatus());
    }

    @Test
    void aValidMonthCardGoesToTheFullCloudCamerasAsAWhiteListEntry() throws Exception {
        Park park = park("LV", 3);
        String sn = camera(park, channel(park, "V1", 1));
        BlockingQueue<String> mqtt = subscribe(sn);
        MonthProduct product = new MonthProduct();
        product.setParkId(park.getId());
        product.setCardType(1);
        monthProductDao.insert(product);
        Date now = new Date();
        MonthInfo card = new MonthInfo();
        card.setParkId(park.getId());
        card.setCardStatus(1);
        card.setDeleteStatus(0);
        card.setStartTime(now);
        // The 30L keeps the product in long arithmetic. 30 × 86,400,000 ms is 2,592,000,000, which
        // is above the int maximum of 2,147,483,647.
        card.setEndTime(new Date(now.getTime() + 30L * 86400000));
        monthInfoDao.insert(card);
        MonthRecord record = new MonthRecord();
        record.setParkId(park.getId());
        record.setMonthId(card.getId());
        record.setProductId(product.getId());
        record.setPlateNum("粤A40003");
        record.setPlotCount(1);
        record.setCardOpertype(1);
        record.setStartTime(now);
        record.setCreateTime(now);
        monthRecordDao.insert(record);
        Integer type = FullCloudDownCmdEnum.名单下发.getCmdType();

        assertEquals("200", downSendService.send(request(park, type, record.getId())).getCode());
        JSONObject message = JSON.parseObject(mqtt.poll(10, TimeUnit.SECONDS));
        assertEquals("white_list_operator", message.getString("type"));
        // The message is an update_or_add whose first dldb_rec entry carries the plate and, as
        // customer_id, the month card's id.
        assertEquals("update_or_add", message.getJSONObject("body").getString("operator_type"));
        JSONObject entry = message.getJSONObject("body").getJSONArray("dldb_rec").getJSONObject(0);
        assertEquals("粤A40003", entry.getString("plate"));
        assertEquals(card.getId().intValue(), entry.getIntValue("customer_id"));

        // Clearing the id lets the same object insert as a new record, and month id -1 then points
        // at no card, so the answer is 406.
        record.setId(null);
        record.setMonthId(-1L);
        monthRecordDao.insert(record);
        ObjectResponse<?> noCard = downSendService.send(request(park, type, record.getId()));
        assertEquals("406", noCard.getCode());
        assertTrue(noCard.getMsg().contains("未找到月卡信息"));
    }

    @Test
    void laneLedSettingsAndRemoteKeysGoToTheLaneCamera() throws Exception {
        Park park = park("LL", 1);
        ParkInoutdevice channel = channel(park, "K1", 1);
        String sn = camera(park, channel);
        // One custom display row for this lane with display type 3 on row 1, which must come back
        // as a ledsound_config entry of scene 3 holding the greeting.
        jdbcTemplate.update("INSERT INTO ice_led_show (park_id, channel_id, display_type, row_num, custom_content, dynamic_content) VALUES (?, ?, 3, 1, ?, '')",
                park.getId(), channel.getId(), "欢迎光临_1");

        ObjectResponse<?> response = downSendService.send(request(park, P2cDownCmdEnum.自定义语音屏显配置.getCmdType(), channel.getId()));

        assertEquals("200", response.getCode());
        JSONArray shows = awaitIot(sn, "ledsound_config", 1).getJSONArray("ledConfig");
        assertTrue(shows.stream().map(o -> (JSONObject) o)
                .anyMatch(show -> show.getIntValue("showScene") == 3 && show.getString("content").contains("欢迎光临")));

        // The remote-key send returns true, and a remote_control message for lane K1 with switch
        // type 1 must follow.
        assertTrue(keyValueService.send(park.getParkCode(), sn));
        JSONObject keys = awaitIot(sn, "remote_control", 1);
        assertEquals("K1", keys.getString("inandoutCode"));
        assertEquals(1, keys.getIntValue("switchType"));
    }
}
