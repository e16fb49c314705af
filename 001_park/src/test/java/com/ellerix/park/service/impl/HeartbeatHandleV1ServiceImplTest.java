/*
 * Runs the V1 heartbeat sweep twice on devices whose last report was 300 seconds ago. Online
 * devices should go offline with exactly one offline row each, and a device already offline should
 * get none. The cached entry for the bound device should be removed. One SMS line should be logged
 * for the device bound to a channel and none for the unbound one. Console output is captured so
 * the logged SMS text can be matched.
 */
package com.ellerix.park.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.basics.dao.device.HeartbeatDao;
import com.ellerix.basics.dao.device.HeartbeatOfflineDao;
import com.ellerix.basics.dao.device.ParkDeviceDao;
import com.ellerix.basics.dao.park.ParkDao;
import com.ellerix.basics.dao.park.ParkInoutdeviceDao;
import com.ellerix.basics.domain.entity.device.Heartbeat;
import com.ellerix.basics.domain.entity.device.HeartbeatOffline;
import com.ellerix.basics.domain.entity.device.ParkDevice;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.api.HeartbeatHandleService;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.utils.DateTools;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.handle.CacheHandle;
import java.util.Date;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
@ExtendWith(OutputCaptureExtension.class)
class HeartbeatHandleV1ServiceImplTest {

    @Autowired
    @Qualifier("heartbeatHandleV1ServiceImpl")
    private HeartbeatHandleService heartbeatHandleService;
    @Autowired
    private ParkDao parkDao;
    @Autowired
    private ParkInoutdeviceDao parkInoutdeviceDao;
    @Autowired
    private ParkDeviceDao parkDeviceDao;
    @Autowired
    private HeartbeatDao heartbeatDao;
    @Autowired
    private HeartbeatOfflineDao heartbeatOfflineDao;
    @Autowired
    private CacheHandle cacheHandle;
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void silentDevicesGoOfflineOnceWithARowAndAnSmsToTheParkContactForBoundChannels(CapturedOutput output) {
        String code = "HV" + System.nanoTime();
        long lastSeen = DateTools.unixTimestamp() - 300;
        // INSERT IGNORE with a fixed id keeps reruns from failing on an existing park row. The
        // expected SMS names this park.
        jdbcTemplate.update("INSERT IGNORE INTO park (id, park_code, park_name) VALUES (880001, 'P9OPS01', '运维车场')");
        Park park = parkDao.selectById(880001L);
        ParkInoutdevice channel = new ParkInoutdevice();
        channel.setParkId(park.getId());
        channel.setInandoutCode("IN");
        channel.setInandoutName("东门入口");
        parkInoutdeviceDao.insert(channel);
        // bound and unbound differ only in the channel id, which is 0 for unbound. down starts
        // with status 2, so the sweep should add no row for it.
        ParkDevice bound = device(park.getId(), channel.getId().intValue(), code + "B", 1, lastSeen);
        ParkDevice unbound = device(park.getId(), 0, code + "U", 1, lastSeen);
        ParkDevice down = device(park.getId(), channel.getId().intValue(), code + "D", 2, lastSeen);
        TokenDeviceVo token = new TokenDeviceVo();
        token.setParkCode(code);
        token.setInandoutCode("IN");
        // Only the bound device is cached, so the eviction check below targets it.
        cacheHandle.cacheDeviceInfo(code + "B", token);

        assertEquals("200", heartbeatHandleService.execute(null).getCode());
        // The second run checks that devices already marked offline are not recorded or messaged
        // again.
        assertEquals("200", heartbeatHandleService.execute(null).getCode());

        assertEquals(2, parkDeviceDao.selectById(bound.getId()).getStatus());
        assertEquals(2, parkDeviceDao.selectById(unbound.getId()).getStatus());
        List<HeartbeatOffline> boundRows = rows(park.getId(), code + "B");
        assertEquals(1, boundRows.size());
        assertEquals(lastSeen, boundRows.get(0).getLastConnectionTime());
        assertEquals(1, rows(park.getId(), code + "U").size());
        assertTrue(rows(park.getId(), code + "D").isEmpty());
        assertNull(cacheHandle.getDeviceInfo(code + "B"));
        // The expected text names the lane and the device and formats the last heartbeat second as
        // a date through DateTools.
        String sms = "<短信提醒> 收信人：13900880001，内容：【设备离线提醒】车场名称：运维车场"
                + "，出入口名称：东门入口，设备编号" + code + "B，最后通讯时间：" + DateTools.getFormat(new Date(lastSeen * 1000));
        // indexOf equals lastIndexOf when the text occurs once or not at all. The contains check
        // on the next line rules out the second case.
        assertEquals(output.getOut().indexOf(sms), output.getOut().lastIndexOf(sms));
        assertTrue(output.getOut().contains(sms));
        assertFalse(output.getOut().contains("设备编号" + code + "U"));
    }

    /**
     * Writes both the device row and a heartbeat row with the same last second, so both records
     * show the same silence before the sweep.
     */
    private ParkDevice device(Long parkId, int channelId, String deviceNo, int status, long lastSeen) {
        ParkDevice device = new ParkDevice();
        device.setParkId(parkId);
        device.setChannelId(channelId);
        device.setDeviceNo(deviceNo);
        device.setSerialNumber(deviceNo);
        device.setType(1);
        device.setStatus(status);
        device.setDelFlag(0);
        device.setEndUpdatetime(new Date(lastSeen * 1000));
        parkDeviceDao.insert(device);
        Heartbeat heartbeat = new Heartbeat();
        heartbeat.setParkId(parkId);
        heartbeat.setDeviceNo(deviceNo);
        heartbeat.setServerTime(lastSeen);
        heartbeatDao.insert(heartbeat);
        return device;
    }

    private List<HeartbeatOffline> rows(Long parkId, String deviceNo) {
        return heartbeatOfflineDao.selectList(Wrappers.<HeartbeatOffline>lambdaQuery()
                .eq(HeartbeatOffline::getParkId, parkId).eq(HeartbeatOffline::getDeviceNo, deviceNo));
    }
}
