/*
 * Exercises the channel alarm service in a live Spring context with the database, Redis and
 * RabbitMQ, and captures console output to see which push templates and recipients were used.
 * Helpers build a park with its config and admin user, lanes with their camera, and bare alarm
 * objects, with every code drawn from SEQ. Alarms in parks with data collection 2 are stored,
 * queued and pushed; parks with data collection 1 keep only alarms backed by a cached entrance
 * car. Call alarms pass a 30-second Redis guard, and the last test covers listing, counting,
 * timeout lookup and closing.
 */
package com.ellerix.park.service.other.impl;

import static org.assertj.core.api.Assertions.assertThat;

import com.ellerix.basics.dao.device.ParkDeviceDao;
import com.ellerix.basics.dao.park.ParkConfigDao;
import com.ellerix.basics.dao.park.ParkDao;
import com.ellerix.basics.dao.park.ParkInoutdeviceDao;
import com.ellerix.basics.domain.entity.device.ParkDevice;
import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.api.park.ChannelAlarmService;
import com.ellerix.cloudcenter.domain.request.CarEnterRequest;
import com.ellerix.cloudcenter.domain.response.ChannelAlarmDto;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.domain.entity.ChannelAlarm;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.park.rpc.VipTestData;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
@ExtendWith(OutputCaptureExtension.class)
class ChannelAlarmServiceImplTest {

    /**
     * Seeded from the clock so runs against the same database start from different codes: a clock
     * ending in 12345678 ms seeds 1234567800, and each helper call takes the next value.
     */
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() % 100_000_000L * 100);

    @Autowired
    private ChannelAlarmService channelAlarmService;
    @Autowired
    private ParkDao parkDao;
    @Autowired
    private ParkConfigDao parkConfigDao;
    @Autowired
    private ParkInoutdeviceDao parkInoutdeviceDao;
    @Autowired
    private ParkDeviceDao parkDeviceDao;
    @Autowired
    private CacheHandle cacheHandle;
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private StringRedisTemplate redis;
    @Autowired
    private RabbitTemplate rabbitTemplate;
    @Autowired
    private AmqpAdmin amqpAdmin;

    /** A park with its data collection mode, an admin linked to the park and, when vip, an active VIP row. */
    private Park park(int dataCollection, boolean vip) {
        // The same n is the park code suffix and the institution id, so the admin name adm<n> also
        // reads as adm followed by the institution id, which the push assertion looks for.
        long n = SEQ.incrementAndGet();
        Park park = new Park();
        park.setParkCode("CA" + n);
        park.setParkName("报警车场" + n);
        park.setInstitutionId(n);
        parkDao.insert(park);
        ParkConfig config = new ParkConfig();
        config.setParkId(park.getId());
        config.setDataCollection(dataCollection);
        parkConfigDao.insert(config);
        user(park, "adm" + n, "车场管理员", park.getId(), null);
        if (vip) {
            // An active ice_park_vip row; the tests that assert on equity counts build their park
            // with it.
            jdbc.update("INSERT INTO ice_park_vip (park_id, status) VALUES (?, 1)", park.getId());
        }
        return park;
    }

    /**
     * Creates a role and a user, then links the user either to a park or to an institution; each
     * call here passes exactly one of parkId and institutionId.
     */
    private void user(Park park, String username, String roleName, Long parkId, Long institutionId) {
        long roleId = VipTestData.insert(jdbc, "INSERT INTO saas_role (role_name) VALUES (?)", roleName);
        long userId = VipTestData.insert(jdbc, "INSERT INTO saas_user (username, role_id) VALUES (?, ?)", username, roleId);
        jdbc.update("INSERT INTO saas_user_park (user_id, park_id, institution_id) VALUES (?, ?, ?)", userId, parkId, institutionId);
    }

    /** A lane of the park with its camera (type 1). */
    private ParkInoutdevice lane(Park park, int type) {
        ParkInoutdevice channel = new ParkInoutdevice();
        channel.setParkId(park.getId());
        // Lane code is park code, lane type and a fresh SEQ value, so two lanes of the same type
        // in one park still differ.
        channel.setInandoutCode(park.getParkCode() + "-" + type + "-" + SEQ.incrementAndGet());
        channel.setInandoutName(type == 1 ? "东门入口" : "东门出口");
        channel.setInandoutType(type);
        parkInoutdeviceDao.insert(channel);
        // The camera's serial and second number are derived from the lane code, so assertions can
        // rebuild them.
        device(channel, 1, "SN" + channel.getInandoutCode(), "Y" + channel.getInandoutCode());
        return channel;
    }

    private ParkDevice device(ParkInoutdevice channel, int type, String serialNumber, String yuneasyNumber) {
        ParkDevice device = new ParkDevice();
        device.setParkId(channel.getParkId());
        // toIntExact throws ArithmeticException if a lane id exceeds the int range, rather than
        // wrapping.
        device.setChannelId(Math.toIntExact(channel.getId()));
        device.setType(type);
        device.setStatus(1);
        device.setSerialNumber(serialNumber);
        device.setYuneasyNumber(yuneasyNumber);
        parkDeviceDao.insert(device);
        return device;
    }

    private static ChannelAlarm alarm(Park park, String channelCode, int type) {
        ChannelAlarm alarm = new ChannelAlarm();
        alarm.setParkId(park.getId());
        alarm.setChannelCode(channelCode);
        alarm.setAlarmType(type);
        return alarm;
    }

    private List<Map<String, Object>> rows(Park park) {
        return jdbc.queryForList("SELECT * FROM ice_channel_alarm WHERE park_id = ? ORDER BY id", park.getId());
    }

    private Integer equityCount(Park park) {
        return jdbc.queryForObject("SELECT COUNT(*) FROM ice_vip_equities_count WHERE park_code = ? AND type = 1", Integer.class, park.getParkCode());
    }

    /**
     * Reads at most 20 messages, waiting up to 2 seconds for each; messages without the text are
     * consumed and skipped, and null means the queue went quiet or nothing matched.
     */
    private String receive(String queue, String text) {
        for (int i = 0; i < 20; i++) {
            Message message = rabbitTemplate.receive(queue, 2000);
            if (message == null) {
                return null;
            }
            String body = new String(message.getBody(), StandardCharsets.UTF_8);
            if (body.contains(text)) {
                return body;
            }
        }
        return null;
    }

    @Test
    void pncAlarmIsStoredSentOnMqAndPushedOnceToTheParkStaff(CapturedOutput output) {
        // A non-durable queue is declared up front so receive has a queue to read from.
        amqpAdmin.declareQueue(new Queue("pushChannelAlarm", false, false, false));
        Park park = park(2, true);
        // A child institution under the park's institution, with its id offset by 5_000_000_000;
        // the booth user is linked to it and not to the park.
        jdbc.update("INSERT INTO saas_institution (id, parent_id) VALUES (?, ?)", park.getInstitutionId() + 5_000_000_000L, park.getInstitutionId());
        user(park, "booth" + park.getId(), "云岗亭管理员", null, park.getInstitutionId() + 5_000_000_000L);
        user(park, "cash" + park.getId(), "收费员", park.getId(), null);
        ParkInoutdevice lane = lane(park, 1);
        ChannelAlarm first = alarm(park, lane.getInandoutCode(), 1);
        first.setImage("alarm/" + lane.getInandoutCode() + ".jpg");

        ObjectResponse<?> response = channelAlarmService.addAlarm(first);

        assertThat(ObjectResponse.isSuccess(response)).isTrue();
        // The stored row is open (status 0), and the queued body names the lane and alarmType 1.
        assertThat(rows(park)).singleElement().satisfies(r -> assertThat(r.get("status")).isEqualTo(0));
        assertThat(receive("pushChannelAlarm", lane.getInandoutCode())).contains("\"alarmType\":1");
        // The push went to the park admin and to the booth user of the child institution, not to
        // the cashier linked straight to the park, and it carried the camera's Y number.
        assertThat(output).contains("template[7C5FAEBEA4214991BF5BDCFC420B303F]")
                .contains("adm" + park.getInstitutionId()).contains("booth" + park.getId())
                .doesNotContain("cash" + park.getId())
                .contains("\"yuneasyNumber\":\"Y" + lane.getInandoutCode() + "\"");
        assertThat(equityCount(park)).isEqualTo(1);

        // A second alarm of the same type on the same lane closes the first one: its row moves to
        // status 2 with operator system, a new open row follows, the log marks the push as already
        // sent, and the equity count stays at 1.
        channelAlarmService.addAlarm(alarm(park, lane.getInandoutCode(), 1));

        List<Map<String, Object>> rows = rows(park);
        assertThat(rows).extracting(r -> r.get("status")).containsExactly(2, 0);
        assertThat(rows.get(0).get("operator")).isEqualTo("system");
        assertThat(output).contains("[已经发过滞留消息]");
        assertThat(equityCount(park)).isEqualTo(1);
    }

    @Test
    void p2cAlarmTakesTheCachedCarAndDropsAStaleOne() {
        Park park = park(1, false);
        ParkInoutdevice entrance = lane(park, 1);
        ParkInoutdevice exit = lane(park, 2);

        // No entrance car is cached for the lane yet, so the alarm is not stored.
        channelAlarmService.addAlarm(alarm(park, entrance.getInandoutCode(), 1));
        assertThat(rows(park)).isEmpty();

        CarEnterRequest cached = new CarEnterRequest();
        cached.setOrderNum("ORD" + park.getId());
        cached.setSmallImage("small/" + park.getId() + ".jpg");
        cacheHandle.setEntrance(park.getParkCode(), entrance.getInandoutCode(), cached);
        // An alarm whose order number differs from the cached car's is answered with success but
        // is not stored.
        ChannelAlarm stale = alarm(park, entrance.getInandoutCode(), 1);
        stale.setOrderNum("OLD");
        assertThat(ObjectResponse.isSuccess(channelAlarmService.addAlarm(stale))).isTrue();
        assertThat(rows(park)).isEmpty();

        // Without an order number, the entrance alarm takes the cached order and small image; the
        // exit lane has nothing cached and is stored with default in both columns.
        channelAlarmService.addAlarm(alarm(park, entrance.getInandoutCode(), 1));
        channelAlarmService.addAlarm(alarm(park, exit.getInandoutCode(), 2));

        assertThat(rows(park)).extracting(r -> r.get("order_num") + "|" + r.get("image"))
                .containsExactly("ORD" + park.getId() + "|small/" + park.getId() + ".jpg", "default|default");
    }

    @Test
    void callAlarmIsPushedOnceIn30Seconds(CapturedOutput output) {
        Park park = park(2, true);
        ParkInoutdevice lane = lane(park, 1);
        // The mobile number is 139 plus the park id padded to eight digits, for example id 42
        // gives 13900000042.
        String mobile = "139" + String.format("%08d", park.getId() % 100_000_000L);
        // A call alarm with an empty lane code and the number in remark is pushed but not stored.
        ChannelAlarm call = alarm(park, "", 3);
        call.setRemark(mobile);

        assertThat(ObjectResponse.isSuccess(channelAlarmService.addAlarm(call))).isTrue();
        assertThat(rows(park)).isEmpty();
        assertThat(output).contains("template[35A786EE797B4B2EA0604B907D78E902]").contains("phoneNumber=" + mobile);
        String key = "PUSH:APP:CALL:" + park.getParkCode() + ":" + mobile;
        // The guard key lives at most 30 seconds; a repeat call inside that window is logged as
        // already pushed, and neither call adds to the equity count.
        assertThat(redis.getExpire(key)).isBetween(1L, 30L);
        channelAlarmService.addAlarm(call);
        assertThat(output).contains("[当前呼叫已经推送]," + mobile);
        assertThat(equityCount(park)).isZero();

        // A call on a real lane with a non-numeric remark is stored, pushed with an empty
        // phoneNumber, and counted as one equity.
        ChannelAlarm laneCall = alarm(park, lane.getInandoutCode(), 3);
        laneCall.setRemark("abc");
        channelAlarmService.addAlarm(laneCall);
        assertThat(rows(park)).hasSize(1);
        assertThat(output).contains("template[D2BDDBA11E3D48FABA1908548D9D1F0B]").contains("\"phoneNumber\":\"\"");
        assertThat(equityCount(park)).isEqualTo(1);
    }

    @Test
    void alarmWithoutParkOrWithAnUnknownLaneIsRefused() {
        Park park = park(2, false);
        ChannelAlarm noPark = alarm(park, "X", 1);
        noPark.setParkId(null);
        // A missing park id answers 400, while an unknown lane code makes addAlarm return null
        // instead of a response.
        assertThat(channelAlarmService.addAlarm(noPark).getCode()).isEqualTo("400");
        assertThat(channelAlarmService.addAlarm(alarm(park, park.getParkCode() + "-none", 1))).isNull();
        assertThat(rows(park)).isEmpty();
    }

    @Test
    void alarmsAreListedCountedTimedOutAndClosed() {
        Park park = park(2, false);
        ParkInoutdevice lane = lane(park, 1);
        // The camera gets an ip and port, a voice device of type 4 with vendor type 1 and a type 9
        // device are added, and a trusteeship period spans now; the alarm list reads all of these
        // back.
        jdbc.update("UPDATE park_device SET ip = '127.0.0.1', port = 8131 WHERE channel_id = ?", lane.getId());
        device(lane, 4, "VOICE" + lane.getId(), null);
        jdbc.update("UPDATE park_device SET voicevendor_type = 1 WHERE serial_number = ?", "VOICE" + lane.getId());
        device(lane, 9, "MOR" + lane.getId(), null);
        jdbc.update("INSERT INTO ice_park_trusteeship (park_id, start_time, end_time) VALUES (?, NOW() - INTERVAL 1 DAY, NOW() + INTERVAL 1 DAY)", park.getId());
        String code = lane.getInandoutCode();
        // Three rows: an open one a minute old with an image, an open one created now, and a
        // closed one (status 2) an hour old.
        jdbc.update("INSERT INTO ice_channel_alarm (park_id, channel_code, alarm_type, image, status, create_time) VALUES "
                + "(?, ?, 1, 'a/1.jpg', 0, NOW() - INTERVAL 1 MINUTE), (?, ?, 2, NULL, 0, NOW()), (?, ?, 1, NULL, 2, NOW() - INTERVAL 1 HOUR)",
                park.getId(), code, park.getId(), code, park.getId(), code);

        List<ChannelAlarmDto> list = channelAlarmService.getChannelAlarm(List.of(park.getId()), 1, 10).getData();

        // Only the two open rows are listed, newest first, so index 1 is the alarm that is a
        // minute old.
        assertThat(list).hasSize(2);
        ChannelAlarmDto older = list.get(1);
        assertThat(older.getParkCode()).isEqualTo(park.getParkCode());
        assertThat(older.getAisleName()).isEqualTo("东门入口");
        assertThat(older.getImage()).endsWith("a/1.jpg");
        assertThat(older.getTrusteeshipStatus()).isEqualTo(2);
        assertThat(older.getIp()).isEqualTo("127.0.0.1");
        assertThat(older.getYuneasyNumber()).isEqualTo("VOICE" + lane.getId());
        // The video URL is built from the camera ip with port 8080 and the type 9 serial, not from
        // the 8131 stored on the device.
        assertThat(older.getIceMorVideoUrl()).isEqualTo("http://127.0.0.1:8080/mor/video/MOR" + lane.getId());
        assertThat(older.getSerialNumber()).isEqualTo("MOR" + lane.getId());
        assertThat(channelAlarmService.getChannelAlarmCount(List.of(park.getId())).getData()).isEqualTo(2);
        // The timeout lookup finds one of the open alarms, while the per-lane lookup returns all
        // three rows whatever their status.
        assertThat(channelAlarmService.getChannelAlarmTimeOut(park.getId(), 2, new Date())).hasSize(1);
        assertThat(channelAlarmService.getChannelAlarmByPark(park.getId(), code)).hasSize(3);

        ChannelAlarm handled = alarm(park, code, 1);
        handled.setStatus(ChannelAlarm.Status.已处理.getStatus());
        // Saving Status.已处理 for the lane acts on its alarms, so afterwards the open count is zero
        // and the per-lane list is empty.
        channelAlarmService.updateStatus(handled);

        assertThat(channelAlarmService.getChannelAlarmCount(List.of(park.getId())).getData()).isZero();
        assertThat(channelAlarmService.getChannelAlarmByPark(park.getId(), code)).isEmpty();
    }
}
