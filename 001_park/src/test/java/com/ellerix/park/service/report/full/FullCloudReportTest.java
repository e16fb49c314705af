/*
 * Drives one car in and out through full-cloud cameras on an entry lane and an exit lane. The
 * steps are a heartbeat, an entry event that opens an order, MQTT commands to the camera, a Mongo
 * entry record with the image path, and an exit event that moves the order to service_status 2. An
 * event from an unknown serial number gets 404 with no data.
 */
package com.ellerix.park.service.report.full;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson2.JSON;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.domain.response.p2c.CarEnexResponse;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.park.domain.dto.full.IvsResultDTO;
import com.ellerix.park.domain.vo.full.KeepAliveVo;
import com.ellerix.park.mongo.document.EnterRecord;
import com.ellerix.park.service.charge.FeeTestData;
import com.ellerix.park.service.down.DownTestBase;

import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;

class FullCloudReportTest extends DownTestBase {

    @Autowired
    private FullEventCarService fullEventCarService;
    @Autowired
    private FullHeartbeatService fullHeartbeatService;
    @Autowired
    private ApplicationContext ctx;
    @Autowired
    private MongoTemplate mongoTemplate;

    /**
     * Both the plate and the image URL are Base64-encoded, as the parsed license and imagePath
     * fields expect. colorType is 1 and is_fake_plate is 0.
     */
    static IvsResultDTO ivs(String plate, String imageUrl, long sec) {
        Base64.Encoder b64 = Base64.getEncoder();
        return JSON.parseObject(String.format("{\"AlarmInfoPlate\":{\"result\":{\"PlateResult\":{\"license\":\"%s\",\"imagePath\":\"%s\","
                + "\"colorType\":1,\"is_fake_plate\":0,\"timeStamp\":{\"Timeval\":{\"sec\":%d}}}}}}",
                b64.encodeToString(plate.getBytes(UTF_8)), b64.encodeToString(imageUrl.getBytes(UTF_8)), sec), IvsResultDTO.class);
    }

    /**
     * Waits up to 10 seconds for the next MQTT message to this camera and returns its "type"
     * field.
     */
    private String type(BlockingQueue<String> mqtt) throws InterruptedException {
        return JSONObject.parseObject(mqtt.poll(10, TimeUnit.SECONDS)).getString("type");
    }

    @Test
    void aCarEntersAndLeavesThroughFullCloudCamerasThatKeepAlive() throws Exception {
        FeeTestData fee = new FeeTestData(ctx, 3);
        // Installs a natural-day fee rule for the test park through the FeeTestData helper.
        fee.naturalDayRule("N" + fee.key, true, 2f, 60, 15, 20f);
        jdbcTemplate.update("INSERT INTO ice_park_freespace (park_id, free_space, real_free_space, total_num) VALUES (?, 10, 10, 20)",
                fee.park.getId());
        ParkInoutdevice in = channel(fee.park, "IN", 1);
        ParkInoutdevice out = channel(fee.park, "OUT", 2);
        // Both lanes are set to LED card type 18 and saved before any event runs.
        in.setLedcardType(18);
        out.setLedcardType(18);
        channelDao.updateById(in);
        channelDao.updateById(out);
        String inSn = camera(fee.park, in);
        String outSn = camera(fee.park, out);
        // Subscriptions are opened before the events, so the queues receive the commands sent
        // afterwards.
        BlockingQueue<String> inMqtt = subscribe(inSn);
        BlockingQueue<String> outMqtt = subscribe(outSn);
        long now = System.currentTimeMillis() / 1000;
        String plate = "粤F" + String.format("%05d", System.nanoTime() % 100000);

        assertEquals("200", fullHeartbeatService.heartbeat(new KeepAliveVo(now), inSn).getCode());
        // Full-cloud heartbeats go into the "p2c" heartbeat hash, which is separate from the "fsc"
        // hash used for readers.
        assertNotNull(redisUtils.hGet("p2c:heartbeat:time", inSn, Long.class));

        P2cBaseResponse<?> entered = fullEventCarService.eventCar(ivs(plate, "https://b.oss-cn-shenzhen.aliyuncs.com/full/in.jpg", now), "m-in", inSn);
        assertEquals(200, entered.getCode());
        CarEnexResponse reply = (CarEnexResponse) entered.getData();
        assertEquals(1, reply.getOpenFlag());
        assertEquals(1, jdbcTemplate.queryForObject("SELECT service_status FROM order_info WHERE order_num = ? AND plate_num = ?",
                Integer.class, reply.getOrderNum(), plate));
        // The entry camera gets "gpio_out" first and then "serial_data".
        assertEquals("gpio_out", type(inMqtt));
        assertEquals("serial_data", type(inMqtt));
        Query query = Query.query(Criteria.where("plate_num").is(plate));
        // Polls up to 50 × 100 ms (5 s) for the entry record to appear in Mongo instead of reading
        // it once.
        for (int i = 0; i < 50 && mongoTemplate.findOne(query, EnterRecord.class) == null; i++) {
            Thread.sleep(100);
        }
        // The record keeps only the object path "full/in.jpg", without the scheme and host of the
        // URL.
        assertEquals("full/in.jpg", mongoTemplate.findOne(query, EnterRecord.class).getImage());

        // The exit event uses the same plate and second on the exit camera. It opens the gate and
        // moves the order to service_status 2.
        P2cBaseResponse<?> left = fullEventCarService.eventCar(ivs(plate, "https://b.aliyuncs.com/full/out.jpg", now), "m-out", outSn);
        assertEquals(1, ((CarEnexResponse) left.getData()).getOpenFlag());
        assertEquals(2, jdbcTemplate.queryForObject("SELECT service_status FROM order_info WHERE order_num = ?", Integer.class, reply.getOrderNum()));
        assertEquals("gpio_out", type(outMqtt));
        assertEquals("serial_data", type(outMqtt));

        // A serial number that belongs to no camera gets code 404 and null data.
        P2cBaseResponse<?> unknown = fullEventCarService.eventCar(ivs(plate, "x.jpg", now), "m-x", "SN-UNKNOWN");
        assertEquals(404, unknown.getCode());
        assertNull(unknown.getData());
    }
}
