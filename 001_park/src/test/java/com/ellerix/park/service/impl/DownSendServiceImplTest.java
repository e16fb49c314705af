/*
 * Tests the send path that pushes park data (channel rules, month cards, VIP cars and full-cloud
 * lists) to cameras and tracks each push as a SendInfo task. task() inserts the task row and
 * builds the matching request, and send() writes a command that awaitIot reads back. The test then
 * feeds a reply built by reply() into the ResponseService for that command, and status() reads the
 * task state from the database. A month card goes to every camera of the park, and its task stays
 * waiting until each camera has answered; a failed answer marks the task failed, with the device
 * message in the remark. The last tests cover refusals and the MQTT path of a full-cloud park.
 */
package com.ellerix.park.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.api.DownSendService;
import com.ellerix.cloudcenter.domain.enumeration.FullCloudDownCmdEnum;
import com.ellerix.cloudcenter.domain.enumeration.P2cDownCmdEnum;
import com.ellerix.common.domain.SendRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.fee.dao.monthcar.MonthInfoDao;
import com.ellerix.fee.dao.monthcar.MonthRecordDao;
import com.ellerix.fee.domain.entity.monthcar.MonthInfo;
import com.ellerix.fee.domain.entity.monthcar.MonthRecord;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.rpc.VipTestData;
import com.ellerix.park.service.down.DownTestBase;
import com.ellerix.park.service.down.Message;
import com.ellerix.park.service.down.p2c.ResponseService;
import com.ellerix.park.service.handle.FullCloudDownHandle;
import com.ellerix.third.dao.send.SendinfoDao;
import com.ellerix.third.domain.entity.third.SendInfo;

import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

class DownSendServiceImplTest extends DownTestBase {

    /**
     * Each ResponseService bean handles replies for one command, and several share a type, so they
     * are picked by bean name.
     */
    @Autowired
    @Qualifier("downSendServiceImpl")
    private DownSendService downSendService;
    @Autowired
    @Qualifier("p2cChannelRulesServiceImpl")
    private ResponseService<String> channelRulesReplies;
    @Autowired
    @Qualifier("p2cMonthCardServiceImpl")
    private ResponseService<String> monthCardReplies;
    @Autowired
    @Qualifier("p2cVipInfoServiceImpl")
    private ResponseService<String> vipInfoReplies;
    @Autowired
    private FullCloudDownHandle fullCloudDownHandle;
    @Autowired
    private SendinfoDao sendinfoDao;
    @Autowired
    private MonthRecordDao monthRecordDao;
    @Autowired
    private MonthInfoDao monthInfoDao;

    /**
     * The SendInfo row is inserted first so its generated id can become the request's taskId, the
     * key that status() and the reply handling use.
     */
    private SendRequest task(Park park, Integer serviceType, Long serviceId) {
        SendInfo sendInfo = new SendInfo(park.getId(), serviceId, serviceType);
        sendinfoDao.insert(sendInfo);
        SendRequest request = new SendRequest();
        request.setParkId(park.getId());
        request.setServiceType(serviceType);
        request.setServiceId(serviceId);
        request.setTaskId(sendInfo.getId());
        return request;
    }

    private Integer status(SendRequest request) {
        return sendinfoDao.selectById(request.getTaskId()).getStatus();
    }

    @Test
    void aChannelRuleReachesTheLaneCameraAndItsAnswerClosesTheTask() throws Exception {
        // The second argument to park() varies by test: 1 for these camera parks, 2 for the park
        // where type 99 needs no send, 3 for the full-cloud park, and null for the park without
        // config.
        Park park = park("DC", 1);
        ParkInoutdevice channel = channel(park, "C1", 1);
        String sn = camera(park, channel);
        // For channel rules, the service id is the lane's id.
        SendRequest request = task(park, P2cDownCmdEnum.通道权限下发.getCmdType(), channel.getId());

        ObjectResponse<?> response = downSendService.send(request);

        assertEquals("200", response.getCode());
        JSONObject sent = awaitIot(sn, "channel_rules", 1);
        assertEquals("C1", sent.getJSONArray("channelRules").getJSONObject(0).getString("inandoutCode"));
        String messageId = sent.getString("messageId");
        // The send stores a record in Redis under MQ_RECORD_ plus the messageId, and that record
        // holds the park code.
        assertEquals(park.getParkCode(), redisUtils.get("MQ_RECORD_" + messageId, JSONObject.class).getString("parkCode"));
        // The reply carries the sent messageId; park id, park code and serial tell the handler
        // where it came from.
        channelRulesReplies.dealResponse(reply(messageId, "channel_rules_resp", 200, "成功", null), park.getId(), park.getParkCode(), sn);
        // One lane camera answering with 200 is enough to mark this task successful.
        assertEquals(SendInfo.StatusEnum._SUCCESS.getCode(), status(request));

        // Marks a park-wide batch of 车场权限下发 as open, with 60 as its expiry; while the key exists,
        // a single channel-rule send is refused with 406.
        redisUtils.set("batchdown:open:" + park.getId() + ":" + P2cDownCmdEnum.车场权限下发.getCmdType(), 1, 60);
        ObjectResponse<?> blocked = downSendService.send(task(park, P2cDownCmdEnum.通道权限下发.getCmdType(), channel.getId()));
        assertEquals("406", blocked.getCode());
        assertTrue(blocked.getMsg().contains("批量下发中"));
    }

    @Test
    void aMonthCardTaskWaitsForEveryCameraAndFailsOnAFailedAnswer() throws Exception {
        Park park = park("DM", 1);
        String sn1 = camera(park, channel(park, "M1", 1));
        // Two lanes each have a camera, so the month card goes to both.
        String sn2 = camera(park, channel(park, "M2", 2));
        MonthInfo monthInfo = new MonthInfo();
        monthInfo.setParkId(park.getId());
        monthInfo.setCardStatus(1);
        monthInfo.setDeleteStatus(0);
        monthInfo.setStartTime(new Date());
        // The card runs from now until one day (86400000 ms) later.
        monthInfo.setEndTime(new Date(System.currentTimeMillis() + 86400000L));
        monthInfoDao.insert(monthInfo);
        MonthRecord record = new MonthRecord();
        record.setParkId(park.getId());
        record.setMonthId(monthInfo.getId());
        record.setPlateNum("粤A30001");
        record.setPlotCount(1);
        record.setCardOpertype(1);
        monthRecordDao.insert(record);
        Integer type = P2cDownCmdEnum.月卡.getCmdType();
        // For month cards, the service id is the month record's id.
        SendRequest request = task(park, type, record.getId());

        assertEquals("200", downSendService.send(request).getCode());

        JSONObject sent1 = awaitIot(sn1, "month_card", 1);
        assertEquals("粤A30001", sent1.getJSONArray("details").getJSONObject(0).getString("plateNum"));
        String messageId2 = awaitIot(sn2, "month_card", 1).getString("messageId");
        monthCardReplies.dealResponse(reply(sent1.getString("messageId"), "month_card_resp", 200, "成功", null), park.getId(), park.getParkCode(), sn1);
        // After one of the two answers the task is still waiting.
        assertEquals(SendInfo.StatusEnum._WAIT.getCode(), status(request));
        monthCardReplies.dealResponse(reply(messageId2, "month_card_resp", 200, "成功", null), park.getId(), park.getParkCode(), sn2);
        assertEquals(SendInfo.StatusEnum._SUCCESS.getCode(), status(request));
        // The per-task key built from park, type and task id is removed once every camera has
        // answered.
        assertFalse(redisUtils.exists("BIZ_SEND_DEVICE_" + park.getId() + "_" + type + "_" + request.getTaskId()));

        SendRequest again = task(park, type, record.getId());
        downSendService.send(again);
        // sn1's second month_card command belongs to the new task, so the failure below lands on
        // that task only.
        String failed = awaitIot(sn1, "month_card", 2).getString("messageId");
        // A code of 500 fails the task, and the device message is carried into the remark.
        monthCardReplies.dealResponse(reply(failed, "month_card_resp", 500, "相机存储已满", null), park.getId(), park.getParkCode(), sn1);
        SendInfo row = sendinfoDao.selectById(again.getTaskId());
        assertEquals(SendInfo.StatusEnum._FAIL.getCode(), row.getStatus());
        assertTrue(row.getRemark().contains("相机存储已满"));
    }

    @Test
    void aVipCarGoesToTheParkCamerasAndTheirAnswerClosesTheTask() throws Exception {
        Park park = park("DV", 1);
        String sn = camera(park, channel(park, "V1", 1));
        // VipTestData.insert returns the generated id; the type name is made unique per park.
        long typeId = VipTestData.insert(jdbcTemplate, "INSERT INTO vip_type (name, type, amount) VALUES (?, 1, '0')", "全免" + park.getId());
        // The VIP record's end date reappears as endDate in the command.
        long vipId = VipTestData.insert(jdbcTemplate, "INSERT INTO vip_info (park_id, vip_type_id, start_time, end_time, status)"
                + " VALUES (?, ?, '2026-01-01', '2027-01-01', 1)", park.getId(), typeId);
        jdbcTemplate.update("INSERT INTO vip_plate (vip_id, plate_num) VALUES (?, ?)", vipId, "粤V" + park.getId());
        SendRequest request = task(park, P2cDownCmdEnum.VIP车辆.getCmdType(), vipId);

        assertEquals("200", downSendService.send(request).getCode());

        JSONObject sent = awaitIot(sn, "vip_info", 1);
        JSONObject vip = sent.getJSONArray("bizContent").getJSONObject(0);
        // The fields are compared as one joined string, so a mismatch shows all of them at once.
        assertEquals(vipId + " 粤V" + park.getId() + " 全免" + park.getId() + " 2027-01-01 1",
                vip.getLong("vipId") + " " + vip.getString("plateNum") + " " + vip.getString("vipTypeName") + " " + vip.getString("endDate") + " " + vip.getInteger("discountType"));
        vipInfoReplies.dealResponse(reply(sent.getString("messageId"), "vip_info_resp", 200, "成功", null), park.getId(), park.getParkCode(), sn);
        assertEquals(SendInfo.StatusEnum._SUCCESS.getCode(), status(request));
    }

    @Test
    void nothingIsSentWithoutConfigCamerasRecordOrSender() {
        // No serviceId is set; the first two checks fail earlier on the park config, because park
        // DB has none.
        SendRequest request = new SendRequest();
        request.setParkId(park("DB", null).getId());
        request.setServiceType(P2cDownCmdEnum.月卡.getCmdType());
        ObjectResponse<?> response = downSendService.send(request);
        assertEquals("410", response.getCode());
        assertTrue(response.getMsg().contains("车场配置未找到"));

        // A null service type is refused with 410 as well.
        request.setServiceType(null);
        assertEquals("410", downSendService.send(request).getCode());

        Park p2cPark = park("DN", 1);
        request.setParkId(p2cPark.getId());
        request.setServiceType(P2cDownCmdEnum.通道权限下发.getCmdType());
        request.setServiceId(channel(p2cPark, "N1", 1).getId());
        // The lane has no camera registered, so the send is refused with 410 and a
        // camera-not-connected message.
        ObjectResponse<?> noCamera = downSendService.send(request);
        assertEquals("410", noCamera.getCode());
        assertTrue(noCamera.getMsg().contains("相机未连接"));

        request.setServiceType(P2cDownCmdEnum.月卡.getCmdType());
        // No month record has id -1, so the send reports the record as missing.
        request.setServiceId(-1L);
        assertTrue(downSendService.send(request).getMsg().contains("月卡操作记录不存在"));

        request.setParkId(park("DP", 2).getId());
        // Type 99 on this park is refused with 406 and a no-send-needed message.
        request.setServiceType(99);
        ObjectResponse<?> pnc = downSendService.send(request);
        assertEquals("406", pnc.getCode());
        assertTrue(pnc.getMsg().contains("无需下发"));
    }

    @Test
    void fullCloudSendGoesOverMqttAndTheAnswerSendsTheSecondPart() throws Exception {
        Park park = park("DQ", 3);
        String sn = camera(park, channel(park, "Q1", 1));
        // Subscribes to the serial's MQTT traffic and queues each raw payload.
        BlockingQueue<String> received = subscribe(sn);
        Message<String> message = new Message<>(park.getId(), FullCloudDownCmdEnum.名单下发.getCmdType(), "part-1");
        // The second part waits in the message and goes out only after the first part is answered.
        message.setNextPayLoad("part-2");

        String messageId = fullCloudDownHandle.send(park.getParkCode(), sn, message);

        assertNotNull(messageId);
        // poll waits up to 5 s for the first payload.
        JSONObject first = JSON.parseObject(received.poll(5, TimeUnit.SECONDS));
        assertEquals("white_list_operator", first.getString("type"));
        assertEquals("part-1", first.getString("body"));
        assertEquals(messageId, first.getString("id"));
        // Answering the first part's messageId triggers the send of part two under the same id.
        fullCloudDownHandle.dealResponse(reply(messageId, "white_list_operator", 200, null, null), park.getId(),
                FullCloudDownCmdEnum.名单下发.getCmdType());
        JSONObject second = JSON.parseObject(received.poll(5, TimeUnit.SECONDS));
        assertEquals("part-2", second.getString("body"));
        assertEquals(messageId, second.getString("id"));
    }
}
