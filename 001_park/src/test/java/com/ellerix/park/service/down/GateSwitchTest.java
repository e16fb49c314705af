/*
 * Integration tests for the gate-switch services, each injected as a RemoteOperaService to send.
 * The camera and full-cloud beans are also injected as a ResponseService under the same qualifier,
 * so the test can answer as the device would. For synchronous opens a background task waits for
 * the sent message and replies through dealResponse while execute is running. Asynchronous opens
 * and closes return a message id that the test answers itself. Results are checked through the
 * reply data, opening-record rows, a lane-alarm row, a message pushed to the screen channel and
 * the callback stored in Redis.
 */
package com.ellerix.park.service.down;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.domain.request.CloseBrakeRequest;
import com.ellerix.cloudcenter.domain.request.OpenBrakeRequest;
import com.ellerix.cloudcenter.domain.request.p2c.RemoteSwitchRequest;
import com.ellerix.cloudcenter.domain.response.p2c.RemoteSwitchResponse;
import com.ellerix.common.domain.AsyncNotifyInterface;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.dao.park.ParkOpeningRecordDao;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.domain.entity.park.ParkOpeningRecord;
import com.ellerix.park.service.down.p2c.ResponseService;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

class GateSwitchTest extends DownTestBase {

    /**
     * The same bean is injected twice under two interfaces, one side for sending commands and one
     * side for feeding device replies.
     */
    @Autowired
    @Qualifier("p2cRemoteSwitchServiceImpl")
    private RemoteOperaService cameraSwitch;
    @Autowired
    @Qualifier("p2cRemoteSwitchServiceImpl")
    private ResponseService<String> cameraReplies;
    @Autowired
    @Qualifier("fullCloudGpioOutServiceImpl")
    private RemoteOperaService fullCloudSwitch;
    @Autowired
    @Qualifier("fullCloudGpioOutServiceImpl")
    private ResponseService<String> fullCloudReplies;
    @Autowired
    @Qualifier("dahuaOpenServiceImpl")
    private RemoteOperaService dahuaSwitch;
    @Autowired
    private ParkOpeningRecordDao openingRecordDao;

    @Test
    void cameraOpensTheGateAndTheAnswerComesBackThroughTheService() throws Exception {
        Park park = park("GS", 1);
        ParkInoutdevice channel = channel(park, "E1", 2);
        String sn = camera(park, channel);
        // The device task starts before execute because the synchronous execute returns the
        // reply's data. The task reads the sent messageId and answers with it, so the reply can be
        // matched to the waiting call.
        CompletableFuture<Void> device = CompletableFuture.runAsync(() -> {
            try {
                JSONObject sent = awaitIot(sn, "remote_switch", 1);
                cameraReplies.dealResponse(reply(sent.getString("messageId"), "remote_switch_resp", 200, "成功",
                        "{\"result\":1,\"executeTime\":1700000000,\"image\":\"gate.jpg\"}"), park.getId(), park.getParkCode(), sn);
            } catch (InterruptedException e) {
                // The checked interruption is wrapped so the lambda fits runAsync; it comes back
                // from device.get as an ExecutionException and fails the test.
                throw new IllegalStateException(e);
            }
        });

        ObjectResponse<RemoteSwitchResponse> response = cameraSwitch.execute(1, park.getId(), park.getParkCode(), sn, "粤A10001");

        // Waiting at most 20 seconds turns a lost reply into a failure instead of a hang, and
        // rethrows any assertion error from the device task.
        device.get(20, TimeUnit.SECONDS);
        assertEquals("200", response.getCode());
        assertEquals(1, response.getData().getResult());
        assertEquals("gate.jpg", response.getData().getImage());
        JSONObject sent = iotSent(sn, "remote_switch").get(0);
        // switchType in the sent payload is the first argument given to execute, and the plate is
        // passed through unchanged.
        assertEquals(1, sent.getIntValue("switchType"));
        assertEquals("粤A10001", sent.getString("plateNum"));

        // An unknown serial returns code 3003 in the response here; it does not throw.
        assertEquals("3003", cameraSwitch.execute(1, park.getId(), park.getParkCode(), "SN-UNKNOWN", "粤A10001").getCode());
    }

    @Test
    void anAsyncCloseKeepsTheOpeningRecordAndCallsTheCallerBack() throws Exception {
        Park park = park("GC", 1);
        ParkInoutdevice channel = channel(park, "E2", 2);
        String sn = camera(park, channel);
        // The close request's lane, plate and image are what the opening record is later expected
        // to hold.
        CloseBrakeRequest close = new CloseBrakeRequest();
        close.setParkCode(park.getParkCode());
        close.setAisleCode("E2");
        close.setPlateNum("粤A10002");
        close.setImagePath("before.jpg");
        RemoteSwitchRequest.ExtraInfo extraInfo = new RemoteSwitchRequest.ExtraInfo();
        extraInfo.setBiz(RemoteSwitchRequest.ExtraInfoEnum.CLOSE.val);
        extraInfo.setRequestVO(close);

        // This overload takes the park code, a reply topic and extraInfo. It uses switch type 2
        // with the CLOSE biz value and answers at once with 12002 and the message id.
        ObjectResponse<Void> sent = cameraSwitch.execute(2, park.getParkCode(), sn, "粤A10002", AsyncNotifyInterface.getTopic(), extraInfo);

        assertEquals("12002", sent.getCode());
        String messageId = sent.getMsg();
        cameraReplies.dealResponse(reply(messageId, "remote_switch_resp", 200, "成功",
                "{\"result\":1,\"executeTime\":1700000001,\"image\":\"after.jpg\"}"), park.getId(), park.getParkCode(), sn);
        ParkOpeningRecord record = openingRecordDao.selectLimitOne(Wrappers.<ParkOpeningRecord>lambdaQuery()
                .eq(ParkOpeningRecord::getParkId, park.getId()));
        assertNotNull(record);
        assertEquals("E2", record.getAisleCode());
        assertEquals(4, record.getSourcegate());
        // The stored image URL joins the request's image and the reply's image with a comma:
        // before.jpg and after.jpg give before.jpg,after.jpg.
        assertEquals("before.jpg,after.jpg", record.getImgUrl());
        // executeTime comes from the reply, not from the clock.
        assertEquals(1700000001L, record.getExecuteTime());
        assertEquals("200", redisUtils.get(AsyncNotifyInterface.getMessageKey(messageId), ObjectResponse.class).getCode());
    }

    @Test
    void aRemoteOpenAtTheExitShowsTheCarLeavingKeepsTheRecordAndClosesTheLaneAlarm() throws Exception {
        Park park = park("GO", 1);
        String sn = camera(park, channel(park, "X1", 2));
        // This seeds an alarm row with status 0 on lane X1, which the open must move to status 1.
        jdbcTemplate.update("INSERT INTO ice_channel_alarm (park_id, channel_code, alarm_type, status) VALUES (?, 'X1', 1, 0)", park.getId());
        // The listener is set up before the open so the message pushed to the screen is not
        // missed.
        BlockingQueue<String> screen = listen("parkToWebscoket", park.getParkCode());
        OpenBrakeRequest open = new OpenBrakeRequest();
        open.setParkCode(park.getParkCode());
        open.setAisleCode("X1");
        open.setPlateNum("粤A10005");
        open.setOrderNum("ORD-" + park.getParkCode());
        // Record type 2 and the order number must come back unchanged in the pushed message.
        open.setRecordType(2);
        RemoteSwitchRequest.ExtraInfo extraInfo = new RemoteSwitchRequest.ExtraInfo();
        extraInfo.setBiz(RemoteSwitchRequest.ExtraInfoEnum.OPEN.val);
        extraInfo.setRequestVO(open);

        ObjectResponse<Void> sent = cameraSwitch.execute(1, park.getParkCode(), sn, "粤A10005", AsyncNotifyInterface.getTopic(), extraInfo);
        assertEquals("12002", sent.getCode());
        cameraReplies.dealResponse(reply(sent.getMsg(), "remote_switch_resp", 200, "成功",
                "{\"result\":1,\"executeTime\":1700000002,\"image\":\"open.jpg\"}"), park.getId(), park.getParkCode(), sn);

        JSONObject pushed = JSON.parseObject(screen.poll(5, TimeUnit.SECONDS));
        assertEquals(2, pushed.getIntValue("recordType"));
        assertEquals("ORD-" + park.getParkCode(), pushed.getString("orderNum"));
        assertEquals("5", pushed.getString("payStatus"));
        assertEquals(1, pushed.getIntValue("opened"));
        // exitTime is in seconds and must fall within a minute of the current time.
        assertTrue(Math.abs(pushed.getLongValue("exitTime") - System.currentTimeMillis() / 1000) < 60);
        ParkOpeningRecord record = openingRecordDao.selectLimitOne(Wrappers.<ParkOpeningRecord>lambdaQuery()
                .eq(ParkOpeningRecord::getParkId, park.getId()));
        assertEquals("ORD-" + park.getParkCode(), record.getOrderNum());
        assertEquals("open.jpg", record.getImgUrl());
        assertEquals(1, jdbcTemplate.queryForObject("SELECT status FROM ice_channel_alarm WHERE park_id = ?", Integer.class, park.getId()));
        assertEquals("200", redisUtils.get(AsyncNotifyInterface.getMessageKey(sent.getMsg()), ObjectResponse.class).getCode());

        // The same extraInfo is sent again, and this time the device refuses it with result 0.
        ObjectResponse<Void> refused = cameraSwitch.execute(1, park.getParkCode(), sn, "粤A10005", AsyncNotifyInterface.getTopic(), extraInfo);
        cameraReplies.dealResponse(reply(refused.getMsg(), "remote_switch_resp", 200, "成功",
                "{\"result\":0,\"executeTime\":1700000003}"), park.getId(), park.getParkCode(), sn);
        // The refusal becomes callback code 3002. The opening-record count stays at one, so the
        // refused open adds no row.
        assertEquals("3002", redisUtils.get(AsyncNotifyInterface.getMessageKey(refused.getMsg()), ObjectResponse.class).getCode());
        assertEquals(1L, openingRecordDao.selectCount(Wrappers.<ParkOpeningRecord>lambdaQuery().eq(ParkOpeningRecord::getParkId, park.getId())));
    }

    @Test
    void fullCloudAndDahuaGatesOpenOverTheirChannels() throws Exception {
        // A park of type 3 with a type-1 channel selects the full-cloud path. Its messages go out
        // over MQTT on the camera serial's topic, to which the test subscribes first.
        Park park = park("GF", 3);
        ParkInoutdevice channel = channel(park, "E3", 1);
        String sn = camera(park, channel);
        BlockingQueue<String> mqtt = subscribe(sn);
        CompletableFuture<Void> device = CompletableFuture.runAsync(() -> {
            try {
                // Full-cloud messages carry their own field names: type gpio_out, the reply id in
                // id, and the switch as body.value, which must be 2 for an open.
                JSONObject message = JSON.parseObject(mqtt.poll(10, TimeUnit.SECONDS));
                assertEquals("gpio_out", message.getString("type"));
                assertEquals(2, message.getJSONObject("body").getIntValue("value"));
                // The reply has no data body, yet the open must still report result 1.
                fullCloudReplies.dealResponse(reply(message.getString("id"), "gpio_out", 200, "成功", null),
                        park.getId(), park.getParkCode(), sn);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });

        ObjectResponse<RemoteSwitchResponse> opened = fullCloudSwitch.execute(1, park.getId(), park.getParkCode(), sn, "粤A10003");

        device.get(20, TimeUnit.SECONDS);
        assertEquals("200", opened.getCode());
        assertEquals(1, opened.getData().getResult());

        // The Redis channel is listened to before the Dahua call, because the strobe message is
        // published at once.
        BlockingQueue<String> strobe = listen("dahuastrobeopen", sn);
        // The Dahua service takes a channel code instead of a serial and returns 200 without
        // waiting for any device reply.
        ObjectResponse<RemoteSwitchResponse> dahua = dahuaSwitch.execute(1, park.getParkCode(), "E3", "粤A10004");
        assertEquals("200", dahua.getCode());
        JSONObject published = JSON.parseObject(strobe.poll(5, TimeUnit.SECONDS));
        assertEquals("粤A10004", published.getString("plateNo"));
        // An unknown lane again yields code 3003.
        assertTrue(dahuaSwitch.execute(1, park.getParkCode(), "NO-LANE", "粤A10004").getCode().equals("3003"));
    }
}
