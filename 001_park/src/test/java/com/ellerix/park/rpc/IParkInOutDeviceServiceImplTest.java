package com.ellerix.park.rpc;

import static org.assertj.core.api.Assertions.assertThat;

import com.ellerix.cloudcenter.api.park.IParkInOutDeviceService;
import com.ellerix.cloudcenter.domain.park.ParkInOutDeviceDto;
import com.ellerix.common.domain.Page;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.third.utils.RedisUtils;

import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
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

    private long insert(String sql, Object... args) {
        jdbc.update(sql, args);
        return jdbc.queryForObject("SELECT LAST_INSERT_ID()", Long.class);
    }

    @Test
    void listsUserChannelsWithTheirImages() {
        String tag = Long.toString(System.nanoTime(), 36);
        int userId = (int) (System.nanoTime() % 1_000_000_000);
        long parkId = insert("INSERT INTO park (park_code, park_name) VALUES (?, ?)", "P18C" + tag, "通道车场" + tag);
        jdbc.update("INSERT INTO saas_user_park (user_id, park_id) VALUES (?, ?)", userId, parkId);
        insert("INSERT INTO park_inoutdevice (park_id, inandout_code, inandout_name, inandout_type) VALUES (?, ?, '无设备', 1)", parkId, "N" + tag);
        long offline = insert("INSERT INTO park_inoutdevice (park_id, inandout_code, inandout_name, inandout_type) VALUES (?, ?, '离线', 1)", parkId, "F" + tag);
        jdbc.update("INSERT INTO park_device (park_id, channel_id, serial_number, status, del_flag) VALUES (?, ?, ?, 0, 0)", parkId, offline, "SNF" + tag);
        long online = insert("INSERT INTO park_inoutdevice (park_id, inandout_code, inandout_name, inandout_type) VALUES (?, ?, '在线', 2)", parkId, "O" + tag);
        jdbc.update("INSERT INTO park_device (park_id, channel_id, serial_number, status, del_flag) VALUES (?, ?, ?, 1, 0)", parkId, online, "SNO" + tag);
        // another caller holds the capture lock and its snapshot is stored: no new capture is asked for
        redisUtils.set("LOCK:CHANNEL:SOFT" + "O" + tag, "other", 60L);
        redisUtils.set("SOFT:CHANNEL:" + "O" + tag, "T" + tag, 60L);
        redisUtils.set("SOFT:IMAGE:PROFILE:" + "T" + tag, "snap/" + tag + ".jpg", 60L);

        ObjectResponse<Page<ParkInOutDeviceDto>> response = parkInOutDeviceService.getChannelList(1, 10, userId, "P18C" + tag);

        assertThat(ObjectResponse.isSuccess(response)).isTrue();
        assertThat(response.getData().getTotal()).isEqualTo(3);
        Map<String, ParkInOutDeviceDto> rows = response.getData().getRows().stream()
                .collect(Collectors.toMap(ParkInOutDeviceDto::getChannelCode, row -> row));
        assertThat(rows.get("N" + tag).getImageUrl()).endsWith("default/channel-no-device.png");
        assertThat(rows.get("F" + tag).getImageUrl()).endsWith("default/channel-offline.png");
        assertThat(rows.get("O" + tag).getImageUrl()).endsWith("snap/" + tag + ".jpg");
        assertThat(rows.get("O" + tag).getParkName()).isEqualTo("通道车场" + tag);
        assertThat(redisUtils.exists("channel:catch:" + userId + ":" + parkId + ":1:10")).isTrue();

        assertThat(parkInOutDeviceService.getChannelList(1, 10, userId, "NOPARK" + tag).getCode()).isEqualTo("404");
    }
}
