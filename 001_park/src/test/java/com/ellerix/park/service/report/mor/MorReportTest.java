/*
 * Drives the MOR report services directly with a monitor token and a P2C request envelope, then
 * checks what they leave in the database, Redis and RabbitMQ. Helpers build a request with its own
 * message id, a monitor token tied to one lane, and an order_info row whose service status and
 * exit time the test chooses. A heartbeat must record its time, bind the lane to the serial number
 * and keep the version. A turn-back event must reopen an exited order and queue a delayed video
 * request. A video upload must land on the unpaid row or be kept in Redis. Each test gets its
 * plates, serials and order numbers from System.nanoTime, so runs do not clash.
 */
package com.ellerix.park.service.report.mor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.domain.request.mor.BackEventRequest;
import com.ellerix.cloudcenter.domain.request.mor.CarVideoUploadRequest;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.cloudcenter.domain.response.p2c.HeartbeatResponse;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.domain.request.P2cBaseRequest;
import com.ellerix.order.domain.entity.OrderBack;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.domain.request.HeartbeatRequest;
import com.ellerix.park.service.down.DownTestBase;
import com.ellerix.park.service.handle.MorCacheHandle;
import com.ellerix.park.service.report.mor.impl.MorBackEventServiceImpl;
import com.ellerix.park.service.report.mor.impl.MorCarVideoUploadServiceImpl;
import com.ellerix.park.service.report.mor.impl.MorHeartbeatServiceImpl;

import com.rabbitmq.client.GetResponse;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.core.AnonymousQueue;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.DirectExchange;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;

/** MOR lane monitors: heartbeat, turn-back event and evidence video, called as the device's report. */
class MorReportTest extends DownTestBase {

    @Autowired
    private MorHeartbeatServiceImpl heartbeatService;
    @Autowired
    private MorBackEventServiceImpl backEventService;
    @Autowired
    private MorCarVideoUploadServiceImpl videoUploadService;
    @Autowired
    private MorCacheHandle morCacheHandle;
    /**
     * Declares the exchange, queue and binding that the turn-back test reads the video request
     * from.
     */
    @Autowired
    private AmqpAdmin amqpAdmin;
    /**
     * Pulls a single message from the test queue through a raw channel.
     */
    @Autowired
    private RabbitTemplate rabbitTemplate;

    /**
     * Wraps a biz payload in the envelope the services take; the nanoTime-based message id gives
     * each call its own id.
     */
    private static <T> P2cBaseRequest<T> request(String cmd, T bizContent) {
        P2cBaseRequest<T> request = new P2cBaseRequest<>();
        request.setMessageId("m" + System.nanoTime());
        request.setCmd(cmd);
        request.setBizContent(bizContent);
        return request;
    }

    /**
     * Builds the identity a monitor reports with: a fresh MOR serial number plus the park and the
     * lane's id, code, name and in/out type, which is how the heartbeat below ends up bound to
     * lane M1.
     */
    private static TokenDeviceVo monitor(Park park, ParkInoutdevice channel) {
        TokenDeviceVo token = new TokenDeviceVo();
        token.setDeviceNo("MOR" + System.nanoTime());
        token.setParkId(park.getId());
        token.setParkCode(park.getParkCode());
        token.setId(channel.getId());
        token.setInandoutCode(channel.getInandoutCode());
        token.setInandoutName(channel.getInandoutName());
        token.setInandoutType(channel.getInandoutType());
        return token;
    }

    /**
     * Inserts an order in epoch seconds that entered an hour before now, with the given service
     * status and exit time, and returns its unique order number; type 1, car type 1 and odd status
     * 3 are fixed.
     */
    private String order(Park park, String plate, int serviceStatus, Long exitTime) {
        String orderNum = "OM" + System.nanoTime();
        jdbcTemplate.update("INSERT INTO order_info (order_num, park_id, plate_num, type, car_type, enter_time, exit_time, service_status,"
                + " odd_status) VALUES (?, ?, ?, 1, 1, ?, ?, ?, 3)", orderNum, park.getId(), plate, System.currentTimeMillis() / 1000 - 3600,
                exitTime, serviceStatus);
        return orderNum;
    }

    /**
     * One beat with version v1 from lane M1, then a second monitor on lane M2 beats with v9 and is
     * refused.
     */
    @Test
    void heartbeatKeepsItsTimeBindsTheLaneAndKeepsTheNewVersionButRefusesAnUnknownOne() throws Exception {
        Park park = park("PM", 1);
        TokenDeviceVo token = monitor(park, channel(park, "M1", 1));
        HeartbeatRequest beat = new HeartbeatRequest();
        beat.setDeviceTime(System.currentTimeMillis() / 1000);
        beat.setVersion("v1");

        P2cBaseResponse<HeartbeatResponse> response = heartbeatService.execute(token, request("heartbeat", beat));

        assertEquals(200, response.getCode());
        // Cloud time and the stored device time are both epoch seconds, so a 5-second margin
        // absorbs the time the call takes.
        assertTrue(Math.abs(response.getData().getCloudTime() - System.currentTimeMillis() / 1000) < 5);
        assertTrue(Math.abs(redisUtils.hGet("mor:heartbeat:time", token.getDeviceNo(), Long.class) - System.currentTimeMillis() / 1000) < 5);
        // The lane-to-serial binding can appear only after execute returns, so poll up to 100
        // times at 50 ms, about 5 seconds, before asserting.
        for (int i = 0; i < 100 && morCacheHandle.getSerialNumber(park.getParkCode(), "M1") == null; i++) {
            Thread.sleep(50);
        }
        assertEquals(token.getDeviceNo(), morCacheHandle.getSerialNumber(park.getParkCode(), "M1"));
        assertEquals("v1", morCacheHandle.getDeviceInfo(token.getDeviceNo()).getVersion());

        // The same beat object is reused with only the version changed; v9 is not a known version,
        // so the fresh monitor gets code 401 and the not-found message.
        beat.setVersion("v9");
        P2cBaseResponse<HeartbeatResponse> refused = heartbeatService.execute(monitor(park, channel(park, "M2", 1)), request("heartbeat", beat));
        assertEquals(401, refused.getCode());
        assertEquals("版本号不存在", refused.getMsg());
    }

    /**
     * Turns back an order that left a minute ago at exit lane X1, which has in/out type 2.
     */
    @Test
    void turnBackAtTheExitReopensTheOrderRecordsItAndAsksForTheVideo() throws Exception {
        Park park = park("PM", 1);
        TokenDeviceVo token = monitor(park, channel(park, "X1", 2));
        long now = System.currentTimeMillis() / 1000;
        String plate = "粤M" + (System.nanoTime() % 100000);
        // Service status 2 with an exit time marks the order as already exited; the event must put
        // it back to status 1 and clear the exit time.
        String orderNum = order(park, plate, 2, now - 60);
        // Tag 2 and an unpaid row with status 0 exist so the test can see the tag switched to 1
        // and the unpaid row removed.
        jdbcTemplate.update("INSERT INTO order_tags (order_num, park_id, tag_id) VALUES (?, ?, 2)", orderNum, park.getId());
        jdbcTemplate.update("INSERT INTO order_notpay (park_id, order_num, status) VALUES (?, ?, 0)", park.getId(), orderNum);
        // The video request goes to this exchange with routing key apply.car.video.routing;
        // binding an anonymous queue lets the test read that message.
        DirectExchange exchange = new DirectExchange("aisle.delayed.exchange");
        amqpAdmin.declareExchange(exchange);
        Queue queue = new AnonymousQueue();
        amqpAdmin.declareQueue(queue);
        amqpAdmin.declareBinding(BindingBuilder.bind(queue).to(exchange).with("apply.car.video.routing"));
        // No event id is set, so the first call must create one and return it as its data.
        BackEventRequest event = new BackEventRequest();
        event.setPlateNum(plate);
        event.setEventSource(1);
        event.setRecTime(now);
        event.setBackStartTime(now - 10);
        event.setBackEndTime(now);
        event.setVideoId("V" + orderNum);

        P2cBaseResponse<String> response = backEventService.execute(token, request("back_event", event));

        assertEquals(200, response.getCode());
        String eventId = response.getData();
        assertNotNull(eventId);
        // Order reopened: status 2 back to 1, exit time cleared, and a modify record from 2 to 1
        // by system.mor.
        assertEquals(1, jdbcTemplate.queryForObject("SELECT service_status FROM order_info WHERE order_num = ?", Integer.class, orderNum));
        assertNull(jdbcTemplate.queryForObject("SELECT exit_time FROM order_info WHERE order_num = ?", Long.class, orderNum));
        assertEquals("2>1 system.mor", jdbcTemplate.queryForObject("SELECT CONCAT(before_modify, '>', after_modify, ' ', oper_account)"
                + " FROM order_modify_record WHERE order_num = ?", String.class, orderNum));
        // The order_back row keeps the old exit time (now - 60), not the event time, with the lane
        // id and in/out type 2.
        assertEquals(eventId + " " + plate + " " + (now - 60) + " " + token.getId() + " 2", jdbcTemplate.queryForObject(
                "SELECT CONCAT_WS(' ', event_id, plate_num, exit_time, channel_id, inandout_type) FROM order_back WHERE order_num = ?",
                String.class, orderNum));
        assertEquals(1, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM order_tags WHERE order_num = ? AND tag_id = 1", Integer.class, orderNum));
        assertEquals(0, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM order_notpay WHERE order_num = ?", Integer.class, orderNum));
        // Redis holds the back record as an OrderBack object and the last event as a JSON string,
        // both keyed by order number.
        assertEquals(eventId, redisUtils.get("mor:back:" + orderNum, OrderBack.class).getEventId());
        assertEquals(eventId, JSON.parseObject(redisUtils.get("mor:back:last:" + orderNum, String.class)).getString("eventId"));
        // The message can arrive after execute returns, so poll with auto-ack basicGet up to 50
        // times at 100 ms, about 5 seconds.
        GetResponse message = null;
        for (int i = 0; i < 50 && message == null; i++) {
            message = rabbitTemplate.execute(channel -> channel.basicGet(queue.getName(), true));
            Thread.sleep(100);
        }
        assertNotNull(message);
        JSONObject video = JSON.parseObject(new String(message.getBody(), StandardCharsets.UTF_8));
        // The request carries the order, the video id, the monitor's serial as sn, video type 2
        // and the order's exit time (now - 60) as recTime.
        assertEquals(orderNum + " V" + orderNum + " " + token.getDeviceNo() + " 2 " + (now - 60), video.getString("orderNum") + " "
                + video.getString("videoId") + " " + video.getString("sn") + " " + video.getInteger("videoType") + " " + video.getLong("recTime"));
        // The x-delay header is 30000, a 30-second delay given in milliseconds.
        assertEquals(30000L, ((Number) message.getProps().getHeaders().get("x-delay")).longValue());

        // A second event with its own id, sent after the order is already back at status 1,
        // replaces the order_back row: GROUP_CONCAT yields only the new id, not both.
        event.setEventId("E2" + orderNum);
        backEventService.execute(token, request("back_event", event));
        assertEquals("E2" + orderNum, jdbcTemplate.queryForObject("SELECT GROUP_CONCAT(event_id) FROM order_back WHERE order_num = ?",
                String.class, orderNum));

        // A plate that no order has: the call still returns 200, but with no event id.
        event.setPlateNum("粤M00000" + System.nanoTime() % 10);
        P2cBaseResponse<String> unmatched = backEventService.execute(token, request("back_event", event));
        assertEquals(200, unmatched.getCode());
        assertNull(unmatched.getData());
    }

    /**
     * Three uploads: one for an order with an unpaid row, one for an order without one, and one
     * whose apply message id is unknown.
     */
    @Test
    void uploadedVideoGoesOnTheArrearsOrWaitsForIt() {
        Park park = park("PM", 1);
        TokenDeviceVo token = monitor(park, channel(park, "X1", 2));
        String owed = order(park, "粤M1", 2, System.currentTimeMillis() / 1000);
        String pending = order(park, "粤M2", 2, System.currentTimeMillis() / 1000);
        // Only the owed order has an order_notpay row, the row the video path is written to.
        jdbcTemplate.update("INSERT INTO order_notpay (park_id, order_num, status) VALUES (?, ?, 0)", park.getId(), owed);
        // These keys map each apply message id to its order number, which is how an upload finds
        // its order; 60 is the expiry passed to redisUtils.
        redisUtils.set("mor:applyVideo:msgId:a" + owed, owed, 60);
        redisUtils.set("mor:applyVideo:msgId:a" + pending, pending, 60);
        CarVideoUploadRequest upload = new CarVideoUploadRequest();
        upload.setApplyMessageId("a" + owed);
        upload.setVideoPath("video/" + owed + ".mp4");

        assertEquals(200, videoUploadService.execute(token, request("car_video_upload", upload)).getCode());
        assertEquals("video/" + owed + ".mp4", jdbcTemplate.queryForObject("SELECT evidence_video FROM order_notpay WHERE order_num = ?",
                String.class, owed));

        // The pending order has no unpaid row, so the upload request itself is kept in Redis under
        // mor:applyVideo:resp: plus the order number.
        upload.setApplyMessageId("a" + pending);
        assertEquals(200, videoUploadService.execute(token, request("car_video_upload", upload)).getCode());
        assertEquals("a" + pending, redisUtils.get("mor:applyVideo:resp:" + pending, CarVideoUploadRequest.class).getApplyMessageId());

        // An id with no Redis entry still gets 200 and leaves the stored video path unchanged.
        upload.setApplyMessageId("unknown" + owed);
        upload.setVideoPath("video/other.mp4");
        assertEquals(200, videoUploadService.execute(token, request("car_video_upload", upload)).getCode());
        assertEquals("video/" + owed + ".mp4", jdbcTemplate.queryForObject("SELECT evidence_video FROM order_notpay WHERE order_num = ?",
                String.class, owed));
    }

    /**
     * An event carrying only a plate and an upload carrying only an apply id fail inside execute
     * with ResponseBodyException and error code 400.
     */
    @Test
    void turnBackWithoutItsTimesAndVideoUploadWithoutItsPathAreRefused() {
        Park park = park("PM", 1);
        TokenDeviceVo token = monitor(park, channel(park, "X1", 2));
        BackEventRequest event = new BackEventRequest();
        event.setPlateNum("粤M" + (System.nanoTime() % 100000));
        CarVideoUploadRequest upload = new CarVideoUploadRequest();
        upload.setApplyMessageId("a" + System.nanoTime());

        assertEquals("400", assertThrows(ResponseBodyException.class,
                () -> backEventService.execute(token, request("back_event", event))).getErrCode());
        assertEquals("400", assertThrows(ResponseBodyException.class,
                () -> videoUploadService.execute(token, request("car_video_upload", upload))).getErrCode());
    }
}
