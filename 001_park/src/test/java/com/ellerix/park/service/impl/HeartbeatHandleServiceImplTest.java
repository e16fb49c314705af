/*
 * Runs the heartbeat sweep against live Redis, the database and RabbitMQ, after seeding heartbeat
 * hashes, device rows and offline rows, and checks what the sweep leaves behind. The first test
 * covers camera status changes, syncing of the last update time, cache eviction and the free-space
 * flush. The second covers park-centre and charge-computer offline records, closing them on
 * reconnect, the queue pushes, and that a second run adds nothing. Ids and keys come from
 * nanoTime, so rows and hash fields from other runs do not collide.
 */
package com.ellerix.park.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.basics.dao.device.HeartbeatOfflineDao;
import com.ellerix.basics.dao.device.ParkDeviceDao;
import com.ellerix.basics.domain.entity.device.HeartbeatOffline;
import com.ellerix.basics.domain.entity.device.ParkDevice;
import com.ellerix.cloudcenter.api.HeartbeatHandleService;
import com.ellerix.cloudcenter.domain.request.pnc.ChargeStatusRequest;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.utils.DateTools;
import com.ellerix.park.dao.park.ParkFreespaceDao;
import com.ellerix.park.domain.entity.park.ParkFreespace;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.third.utils.RedisUtils;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class HeartbeatHandleServiceImplTest {

    @Autowired
    @Qualifier("heartbeatHandleServiceImpl")
    private HeartbeatHandleService heartbeatHandleService;
    @Autowired
    private ParkDeviceDao parkDeviceDao;
    @Autowired
    private HeartbeatOfflineDao heartbeatOfflineDao;
    @Autowired
    private ParkFreespaceDao parkFreespaceDao;
    @Autowired
    private CacheHandle cacheHandle;
    @Autowired
    private RedisUtils redisUtils;
    @Autowired
    private AmqpAdmin amqpAdmin;
    @Autowired
    private RabbitTemplate rabbitTemplate;

    @Test
    void sweepMarksCamerasOnlineOrOfflineSyncsMorTimeAndFlushesFreeSpace() {
        // nanoTime serves as a park id that no other run shares, and every serial number below is
        // built from it.
        long parkId = System.nanoTime();
        String sn = "HB" + parkId;
        long now = DateTools.unixTimestamp();
        // A has been silent 200 seconds while online, so it should go offline. B was offline but
        // beat 10 seconds ago, so it should come back. C at 100 seconds stays online. M has type 9
        // and its beat is in the mor hash; at 500 seconds it is expected to stay online.
        ParkDevice lost = device(parkId, sn + "A", 1, 1);
        ParkDevice back = device(parkId, sn + "B", 1, 2);
        ParkDevice late = device(parkId, sn + "C", 1, 1);
        ParkDevice mor = device(parkId, sn + "M", 9, 1);
        TokenDeviceVo token = new TokenDeviceVo();
        token.setParkCode("P" + parkId);
        token.setInandoutCode("IN");
        // Only A gets a cached device entry, so the cache check below shows that the offline path
        // evicts it.
        cacheHandle.cacheDeviceInfo(sn + "A", token);
        redisUtils.hPut("p2c:heartbeat:time", sn + "A", now - 200);
        redisUtils.hPut("p2c:heartbeat:time", sn + "B", now - 10);
        redisUtils.hPut("p2c:heartbeat:time", sn + "C", now - 100);
        // X has a heartbeat but no device row, and the sweep must still finish with 200.
        redisUtils.hPut("p2c:heartbeat:time", sn + "X", now - 200);
        redisUtils.hPut("mor:heartbeat:time", sn + "M", now - 500);
        ParkFreespace space = new ParkFreespace();
        space.setParkId(parkId);
        space.setFreeSpace(10);
        space.setRealFreeSpace(5);
        space.setTotalNum(100);
        parkFreespaceDao.insert(space);
        // The Redis free-space value of -3 should be flushed into the row seeded with free 10 and
        // real 5.
        redisUtils.hPut("pnc:freespace", String.valueOf(parkId), -3);
        // Cleanup is in finally and comes before the assertions, so the hash fields are removed
        // even when execute throws, and later sweeps never see them.
        try {
            assertEquals("200", heartbeatHandleService.execute(null).getCode());
        } finally {
            redisUtils.hDelete("p2c:heartbeat:time", sn + "A", sn + "B", sn + "C", sn + "X");
            redisUtils.hDelete("mor:heartbeat:time", sn + "M");
            redisUtils.hDelete("pnc:freespace", String.valueOf(parkId));
        }

        // Each device's end update time should equal its Redis heartbeat second, whether or not
        // its status changed.
        assertDevice(lost, 2, now - 200);
        assertNull(cacheHandle.getDeviceInfo(sn + "A"));
        assertDevice(back, 1, now - 10);
        assertDevice(late, 1, now - 100);
        assertDevice(mor, 1, now - 500);
        ParkFreespace flushed = parkFreespaceDao.selectById(space.getId());
        assertEquals(-3, flushed.getRealFreeSpace());
        // Real free space takes the -3 while free space is expected to be 0, so the negative value
        // does not reach freeSpace.
        assertEquals(0, flushed.getFreeSpace());
        // The sweep stores its run time, which must be no earlier than the now taken before the
        // run.
        assertTrue(redisUtils.get("heartbeat:task:time", Long.class) >= now);
    }

    @Test
    void pncCentreAndChargeOfflineAreRecordedPushedClosedAndNotRepeated() {
        // The queues are declared first so the pushes are held until receive reads them.
        amqpAdmin.declareQueue(new Queue("pushPncCenterOffline"));
        amqpAdmin.declareQueue(new Queue("pushPncChargeOffline"));
        long lostPark = System.nanoTime();
        // backPark is one above lostPark, so both are unique to this run and still easy to tell
        // apart.
        long backPark = lostPark + 1;
        long now = DateTools.unixTimestamp();
        String chargeKey = "pnc:heartbeat:charge:" + lostPark;
        // The last task time is set 60 seconds back before the sweeps run.
        redisUtils.set("heartbeat:task:time", now - 60);
        redisUtils.hPut("pnc:heartbeat:time", String.valueOf(lostPark), now - 200);
        redisUtils.hPut("pnc:heartbeat:time", String.valueOf(backPark), now - 10);
        redisUtils.hPut("pnc:protocol", String.valueOf(lostPark), "mqtt");
        // Charge 7 last reported 200 seconds ago and charge 8 five seconds ago. Each is stored in
        // the per-park charge hash under its id as the field.
        redisUtils.hPut(chargeKey, "7", charge(7L, now - 200));
        redisUtils.hPut(chargeKey, "8", charge(8L, now - 5));
        // These are open offline rows with no reconnect time. The centre row for backPark was last
        // seen at now - 300 and the charge row for charge 8 at now - 400, and the reconnects
        // should close both.
        HeartbeatOffline centreOpen = offline(backPark, "CENTER", now - 300);
        HeartbeatOffline chargeOpen = offline(lostPark, "8", now - 400);
        try {
            // Two runs in a row check that a park still offline gets no second row and no second
            // push.
            assertEquals("200", heartbeatHandleService.execute("").getCode());
            assertEquals("200", heartbeatHandleService.execute("").getCode());
        } finally {
            redisUtils.hDelete("pnc:heartbeat:time", String.valueOf(lostPark), String.valueOf(backPark));
            redisUtils.remove(chargeKey);
        }

        // After two runs there is one CENTER row for lostPark. It keeps the last heartbeat second
        // and has no reconnect time.
        List<HeartbeatOffline> centre = rows(lostPark, "CENTER");
        assertEquals(1, centre.size());
        assertEquals(now - 200, centre.get(0).getLastConnectionTime());
        assertNull(centre.get(0).getReconnectTime());
        // The lost park's entry should be removed from the pnc:protocol hash.
        assertFalse(redisUtils.getStringRedisTemplate().opsForHash().hasKey("pnc:protocol", String.valueOf(lostPark)));
        HeartbeatOffline closed = heartbeatOfflineDao.selectById(centreOpen.getId());
        assertEquals(now - 10, closed.getReconnectTime());
        // Off time is reconnect minus last connection: (now - 10) - (now - 300) = 290.
        assertEquals(290L, closed.getOffTime());

        List<HeartbeatOffline> charges = rows(lostPark, "7");
        assertEquals(1, charges.size());
        assertNull(charges.get(0).getReconnectTime());
        // Charge 8 reconnected at now - 5 against a row from now - 400, which gives 395.
        assertEquals(395L, heartbeatOfflineDao.selectById(chargeOpen.getId()).getOffTime());

        // The push bodies carry the device number and the last connection second. For charges they
        // also carry a remark taken from the charge name.
        JSONObject centrePush = receive("pushPncCenterOffline", lostPark);
        assertEquals("CENTER", centrePush.getString("deviceNo"));
        assertEquals(now - 200, centrePush.getLong("lastConnectionTime"));
        JSONObject chargePush = receive("pushPncChargeOffline", lostPark);
        assertEquals("7", chargePush.getString("deviceNo"));
        assertEquals("计费电脑7", chargePush.getString("remark"));
    }

    /**
     * Inserts a device that is not deleted, on channel 0, with the given type and status. The
     * insert fills the id that assertDevice reads back.
     */
    private ParkDevice device(long parkId, String sn, int type, int status) {
        ParkDevice device = new ParkDevice();
        device.setParkId(parkId);
        device.setChannelId(0);
        device.setDeviceNo(sn);
        device.setSerialNumber(sn);
        device.setType(type);
        device.setStatus(status);
        device.setDelFlag(0);
        parkDeviceDao.insert(device);
        return device;
    }

    /**
     * Compares the end update time in whole seconds (getTime() / 1000) because the seeded
     * heartbeats are unix seconds.
     */
    private void assertDevice(ParkDevice device, int status, long heartbeat) {
        ParkDevice saved = parkDeviceDao.selectById(device.getId());
        assertEquals(status, saved.getStatus());
        assertEquals(heartbeat, saved.getEndUpdatetime().getTime() / 1000);
    }

    /**
     * Builds the charge status stored in the charge hash. Its name is expected back as the remark
     * of the charge push.
     */
    private ChargeStatusRequest charge(Long id, long time) {
        ChargeStatusRequest charge = new ChargeStatusRequest();
        charge.setId(id);
        charge.setName("计费电脑" + id);
        charge.setTime(time);
        return charge;
    }

    /**
     * Inserts an offline row with only a last connection time, which leaves it open for the sweep
     * to close.
     */
    private HeartbeatOffline offline(long parkId, String deviceNo, long lastConnectionTime) {
        HeartbeatOffline offline = new HeartbeatOffline();
        offline.setParkId(parkId);
        offline.setDeviceNo(deviceNo);
        offline.setLastConnectionTime(lastConnectionTime);
        heartbeatOfflineDao.insert(offline);
        return offline;
    }

    /**
     * Lists the offline rows for one park and device number, so the tests can count them and catch
     * duplicates.
     */
    private List<HeartbeatOffline> rows(long parkId, String deviceNo) {
        return heartbeatOfflineDao.selectList(Wrappers.<HeartbeatOffline>lambdaQuery()
                .eq(HeartbeatOffline::getParkId, parkId).eq(HeartbeatOffline::getDeviceNo, deviceNo));
    }

    /**
     * Other parks may push to the same queues, so messages for other parks are skipped. Each wait
     * lasts at most one second and a timeout fails the assertion. After 50 messages with no match,
     * the test fails.
     */
    private JSONObject receive(String queue, long parkId) {
        for (int i = 0; i < 50; i++) {
            Message message = rabbitTemplate.receive(queue, 1000);
            assertNotNull(message, queue);
            JSONObject body = JSON.parseObject(new String(message.getBody(), StandardCharsets.UTF_8));
            if (body.getLongValue("parkId") == parkId) {
                return body;
            }
        }
        throw new AssertionError("no push for park " + parkId);
    }
}
