/*
 * Tests a reader device (type 10) on an entry lane that shares the lane's camera. The fixtures
 * come from DownTestBase. A heartbeat records the reader and binds the lane to it. A plate event
 * from the reader opens an order and sends commands to the lane camera. A second event for the
 * same plate and second is refused.
 */
package com.ellerix.park.service.report.fsc;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson2.JSON;
import com.ellerix.basics.dao.device.ParkDeviceDao;
import com.ellerix.basics.domain.entity.device.ParkDevice;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.domain.response.p2c.CarEnexResponse;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.park.domain.dto.full.IvsResultDTO;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.domain.vo.full.KeepAliveVo;
import com.ellerix.park.service.down.DownTestBase;
import com.ellerix.park.service.report.full.FullEventCarService;
import com.ellerix.park.service.report.full.FullHeartbeatService;
import com.ellerix.third.domain.entity.third.SendInfoRecord;

import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class FscReportTest extends DownTestBase {

    @Autowired
    private FullEventCarService fullEventCarService;
    @Autowired
    private FullHeartbeatService fullHeartbeatService;
    @Autowired
    private ParkDeviceDao parkDeviceDao;

    /**
     * Wraps a Base64-encoded plate and a seconds timestamp, with an empty image path, in the JSON
     * shape that IvsResultDTO parses.
     */
    static IvsResultDTO ivs(String plate, long sec) {
        return JSON.parseObject(String.format("{\"AlarmInfoPlate\":{\"result\":{\"PlateResult\":{\"license\":\"%s\","
                + "\"imagePath\":\"\",\"timeStamp\":{\"Timeval\":{\"sec\":%d}}}}}}",
                Base64.getEncoder().encodeToString(plate.getBytes(UTF_8)), sec), IvsResultDTO.class);
    }

    @Test
    void aReaderKeepsAliveAndLetsACarInThroughTheLaneCamera() throws Exception {
        Park park = park("FS", 1);
        // Gives the park a free-space row: 10 free out of 20.
        jdbcTemplate.update("INSERT INTO ice_park_freespace (park_id, free_space, real_free_space, total_num) VALUES (?, 10, 10, 20)",
                park.getId());
        ParkInoutdevice lane = channel(park, "F1", 1);
        String cameraSn = camera(park, lane);
        ParkDevice reader = new ParkDevice();
        reader.setParkId(park.getId());
        reader.setChannelId(lane.getId().intValue());
        reader.setSerialNumber("FSC" + System.nanoTime());
        reader.setDeviceNo(reader.getSerialNumber());
        // The reader is a separate device of type 10 on the lane's channel. Its device number
        // equals its unique serial number.
        reader.setType(10);
        parkDeviceDao.insert(reader);
        String readerSn = reader.getSerialNumber();
        long now = System.currentTimeMillis() / 1000;
        // The plate gets a zero-padded five-digit suffix taken from the nanosecond clock.
        String plate = "粤S" + String.format("%05d", System.nanoTime() % 100000);

        // The heartbeat stores a time for the reader in the fsc heartbeat hash. It maps park code
        // plus "_F1" to the reader's serial number.
        assertEquals("200", fullHeartbeatService.heartbeat(new KeepAliveVo(now), readerSn).getCode());
        assertNotNull(redisUtils.hGet("fsc:heartbeat:time", readerSn, Long.class));
        assertEquals(readerSn, redisUtils.get("fsc:channel:sn:" + park.getParkCode() + "_F1", String.class));

        P2cBaseResponse<?> entered = fullEventCarService.eventCar(ivs(plate, now), "m1", readerSn);
        assertEquals(200, entered.getCode());
        CarEnexResponse reply = (CarEnexResponse) entered.getData();
        assertEquals(1, reply.getOpenFlag());
        // The entry creates an order with service_status 1 for this plate under the returned order
        // number.
        assertEquals(1, jdbcTemplate.queryForObject("SELECT service_status FROM order_info WHERE order_num = ? AND plate_num = ?",
                Integer.class, reply.getOrderNum(), plate));
        // Commands go to the lane camera, not the reader: remote_switch with the plate, a hint
        // showing it, and a soft_trigger. The soft_trigger's message id keys a Redis send record
        // whose params include the order number.
        assertEquals(plate, awaitIot(cameraSn, "remote_switch", 1).getString("plateNum"));
        assertTrue(awaitIot(cameraSn, "hint", 1).getString("show").contains(plate));
        String snapId = awaitIot(cameraSn, "soft_trigger", 1).getString("messageId");
        assertTrue(String.valueOf(redisUtils.get("MQ_RECORD_" + snapId, SendInfoRecord.class).getParams()).contains(reply.getOrderNum()));

        // The same plate in the same second with message "m2" gets 403. The stored entry key for
        // lane F1 and the plate still holds "m1", and only one order exists.
        P2cBaseResponse<?> again = fullEventCarService.eventCar(ivs(plate, now), "m2", readerSn);
        assertEquals(403, again.getCode());
        assertEquals("识别太快，暂不处理", again.getMsg());
        assertEquals("m1", redisUtils.get("fsc:report:enter:F1:" + plate, String.class));
        assertEquals(1, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM order_info WHERE plate_num = ?", Integer.class, plate));
    }
}
