/*
 * Spring Boot integration tests for getChannelList. Each seeds a park, a user link, channels and
 * devices through JdbcTemplate under a per-run tag and primes Redis, then checks row counts,
 * per-channel image URLs and the cached page. The second test runs two cameras on background
 * threads. Each thread waits for a command file under the IoT local directory for its serial
 * number and answers through AliIoTDeviceService. One camera supplies a fresh snapshot; the other
 * supplies a soft trigger and then a car-enter report.
 */
package com.ellerix.park.rpc;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ellerix.cloudcenter.api.aiot.AliIoTDeviceService;
import com.ellerix.cloudcenter.api.park.IParkInOutDeviceService;
import com.ellerix.cloudcenter.domain.request.CarEnterRequest;
import com.ellerix.cloudcenter.domain.park.ParkInOutDeviceDto;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.domain.Page;
import com.ellerix.common.domain.request.P2cBaseRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.service.handle.P2cOperHandle;
import com.ellerix.third.utils.RedisUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class IParkInOutDeviceServiceImplTest {

    @Autowired
    private IParkInOutDeviceService parkInOutDeviceService;
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private RedisUtils redisUtils;
    @Autowired
    private P2cOperHandle p2cOperHandle;
    @Autowired
    private AliIoTDeviceService aliIoTDeviceService;
    @Value("${iot.local-dir}")
    private String iotDir;

    /**
     * Delegates to VipTestData.insert; its return value is used as the new row's id, for example
     * parkId and the channel ids.
     */
    private long insert(String sql, Object... args) {
        return VipTestData.insert(jdbc, sql, args);
    }

    @Test
    void listsUserChannelsWithTheirImages() {
        // nanoTime in base 36 suffixes every code, name and Redis key, so a run does not collide
        // with rows or keys left by earlier runs.
        String tag = Long.toString(System.nanoTime(), 36);
        // The remainder modulo 1,000,000,000 always fits in an int.
        int userId = (int) (System.nanoTime() % 1_000_000_000);
        long parkId = insert("INSERT INTO park (park_code, park_name) VALUES (?, ?)", "P18C" + tag, "通道车场" + tag);
        jdbc.update("INSERT INTO saas_user_park (user_id, park_id) VALUES (?, ?)", userId, parkId);
        // The three channels cover each image case: N has no device, F has a device with status 0,
        // and O has a device with status 1.
        insert("INSERT INTO park_inoutdevice (park_id, inandout_code, inandout_name, inandout_type) VALUES (?, ?, '无设备', 1)", parkId, "N" + tag);
        long offline = insert("INSERT INTO park_inoutdevice (park_id, inandout_code, inandout_name, inandout_type) VALUES (?, ?, '离线', 1)", parkId, "F" + tag);
        jdbc.update("INSERT INTO park_device (park_id, channel_id, serial_number, status, del_flag) VALUES (?, ?, ?, 0, 0)", parkId, offline, "SNF" + tag);
        long online = insert("INSERT INTO park_inoutdevice (park_id, inandout_code, inandout_name, inandout_type) VALUES (?, ?, '在线', 2)", parkId, "O" + tag);
        jdbc.update("INSERT INTO park_device (park_id, channel_id, serial_number, status, del_flag) VALUES (?, ?, ?, 1, 0)", parkId, online, "SNO" + tag);
        // another caller holds the capture lock and its snapshot is stored: no new capture is asked for
        redisUtils.set("LOCK:CHANNEL:SOFT" + "O" + tag, "other", 60L);
        // For channel O, the channel code maps to T plus tag, which maps to the snapshot path that
        // O's image URL must end with; both keys last 60 seconds.
        redisUtils.set("SOFT:CHANNEL:" + "O" + tag, "T" + tag, 60L);
        redisUtils.set("SOFT:IMAGE:PROFILE:" + "T" + tag, "snap/" + tag + ".jpg", 60L);

        ObjectResponse<Page<ParkInOutDeviceDto>> response = parkInOutDeviceService.getChannelList(1, 10, userId, "P18C" + tag);

        assertThat(ObjectResponse.isSuccess(response)).isTrue();
        // The total of 3 counts every channel of the park, including the one with no device.
        assertThat(response.getData().getTotal()).isEqualTo(3);
        Map<String, ParkInOutDeviceDto> rows = response.getData().getRows().stream()
                .collect(Collectors.toMap(ParkInOutDeviceDto::getChannelCode, row -> row));
        // Channels with no device or an offline device get these default image paths.
        assertThat(rows.get("N" + tag).getImageUrl()).endsWith("default/channel-no-device.png");
        assertThat(rows.get("F" + tag).getImageUrl()).endsWith("default/channel-offline.png");
        assertThat(rows.get("O" + tag).getImageUrl()).endsWith("snap/" + tag + ".jpg");
        assertThat(rows.get("O" + tag).getParkName()).isEqualTo("通道车场" + tag);
        // The page is cached under a key built from the user, park id, page number and page size.
        assertThat(redisUtils.exists("channel:catch:" + userId + ":" + parkId + ":1:10")).isTrue();

        // A park code that matches no park gives code "404".
        assertThat(parkInOutDeviceService.getChannelList(1, 10, userId, "NOPARK" + tag).getCode()).isEqualTo("404");
    }

    @Test
    void anOnlineCameraLaneIsSnappedAfreshAndShowsTheCameraAnswer() throws Exception {
        String tag = Long.toString(System.nanoTime(), 36);
        int userId = (int) (System.nanoTime() % 1_000_000_000);
        long parkId = insert("INSERT INTO park (park_code, park_name) VALUES (?, ?)", "P18S" + tag, "抓拍车场" + tag);
        // Sets data_collection to 1 in this park's config row before the lane is listed.
        jdbc.update("INSERT INTO park_config (park_id, data_collection) VALUES (?, 1)", parkId);
        jdbc.update("INSERT INTO saas_user_park (user_id, park_id) VALUES (?, ?)", userId, parkId);
        long lane = insert("INSERT INTO park_inoutdevice (park_id, inandout_code, inandout_name, inandout_type) VALUES (?, ?, '在线', 1)", parkId, "S" + tag);
        String sn = "SNS" + tag;
        // The device is type 1 and online with protocol v13, the version the snapshot path is
        // expected for.
        jdbc.update("INSERT INTO park_device (park_id, channel_id, serial_number, type, status, del_flag, protocol_ver) VALUES (?, ?, ?, 1, 1, 0, 'v13')",
                parkId, lane, sn);
        // The device is cached with the IOT protocol type before getChannelList sends it any
        // command.
        p2cOperHandle.getAndCacheDevice(sn, TokenDeviceVo.ProtocolTypeEnum.IOT);
        // Plays the v13 camera: it waits for the snapshot command and answers it with a fresh
        // image path.
        CompletableFuture<String> camera = CompletableFuture.supplyAsync(() -> {
            try {
                File[] sent;
                // listFiles returns null while the directory is missing, so null and empty both
                // keep polling every 50 ms; the only time limit is the outer 10-second get.
                while ((sent = new File(iotDir, sn).listFiles((dir, name) -> name.startsWith("snapshot-"))) == null || sent.length == 0) {
                    Thread.sleep(50);
                }
                // The reply echoes the first snapshot command's messageId, which the thread also
                // returns for the final Redis check.
                String messageId = JSON.parseObject(new String(Files.readAllBytes(sent[0].toPath()), "UTF-8")).getString("messageId");
                JSONObject reply = new JSONObject();
                reply.put("messageId", messageId);
                reply.put("code", 200);
                reply.put("data", "snap/fresh-" + tag + ".jpg");
                // The answer goes through dealResponse with the "snapshot_resp" type, code 200 and
                // the image path in data.
                aliIoTDeviceService.dealResponse(sn, "snapshot_resp", reply.toJSONString());
                return messageId;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });

        // a camera below v13 is soft-triggered: it answers with its trigger number, then reports the car under it
        long softLane = insert("INSERT INTO park_inoutdevice (park_id, inandout_code, inandout_name, inandout_type) VALUES (?, ?, '旧相机', 1)", parkId, "T" + tag);
        String softSn = "SNT" + tag;
        jdbc.update("INSERT INTO park_device (park_id, channel_id, serial_number, type, status, del_flag, protocol_ver) VALUES (?, ?, ?, 1, 1, 0, 'v4')",
                parkId, softLane, softSn);
        p2cOperHandle.getAndCacheDevice(softSn, TokenDeviceVo.ProtocolTypeEnum.IOT);
        CompletableFuture<Object> softCamera = CompletableFuture.supplyAsync(() -> {
            try {
                File[] sent;
                while ((sent = new File(iotDir, softSn).listFiles((dir, name) -> name.startsWith("soft_trigger-"))) == null || sent.length == 0) {
                    Thread.sleep(50);
                }
                JSONObject reply = new JSONObject();
                reply.put("messageId", JSON.parseObject(new String(Files.readAllBytes(sent[0].toPath()), "UTF-8")).getString("messageId"));
                reply.put("code", 200);
                // data is itself a JSON string holding the trigger number, and the car report
                // below repeats that number as triggerNo.
                reply.put("data", "{\"triggerNo\":\"TR" + tag + "\"}");
                aliIoTDeviceService.dealResponse(softSn, "soft_trigger_resp", reply.toJSONString());
                CarEnterRequest car = new CarEnterRequest();
                // Example: a tag ending in "k3x9a" gives the plate "粤AK3X9A".
                car.setPlateNum("粤A" + tag.substring(tag.length() - 5).toUpperCase());
                // enterTime is in seconds, matching the other timestamps in these requests.
                car.setEnterTime(System.currentTimeMillis() / 1000);
                car.setOpenFlag(0);
                car.setProperty(1);
                car.setTriggerType(3);
                car.setTriggerNo("TR" + tag);
                car.setMaxImage("snap/soft-" + tag + ".jpg");
                P2cBaseRequest<CarEnterRequest> report = new P2cBaseRequest<>();
                report.setMessageId("R" + tag);
                report.setCmd("car_enter");
                report.setBizContent(car);
                // The car report is sent through redirect as a car_enter command from the
                // soft-trigger camera's serial number.
                return aliIoTDeviceService.redirect(report, softSn);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });

        // This call runs while both camera threads are answering, and the assertions below expect
        // its rows to carry their replies.
        ObjectResponse<Page<ParkInOutDeviceDto>> response = parkInOutDeviceService.getChannelList(1, 10, userId, "P18S" + tag);

        // Each get waits at most 10 seconds, and an exception in a camera thread comes back
        // wrapped around the IllegalStateException it threw.
        String messageId = camera.get(10, TimeUnit.SECONDS);
        softCamera.get(10, TimeUnit.SECONDS);
        // Row 0 is the v13 lane and row 1 the soft-trigger lane, matching the order in which they
        // were inserted.
        assertThat(response.getData().getRows().get(0).getImageUrl()).endsWith("snap/fresh-" + tag + ".jpg");
        assertThat(response.getData().getRows().get(1).getImageUrl()).endsWith("snap/soft-" + tag + ".jpg");
        // After a fresh snapshot, the channel's SOFT:CHANNEL key holds the messageId of that
        // snapshot command.
        assertThat(redisUtils.get("SOFT:CHANNEL:S" + tag, String.class)).isEqualTo(messageId);
    }
}
