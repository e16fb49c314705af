/*
 * Periodically marks park devices offline once their heartbeats lapse. execute takes the lapsed
 * heartbeat rows from HeartbeatDao and looks up each device through ParkDeviceDao. For a device
 * still at status 1 whose last update is at least 180 seconds old, it sets status 2 through
 * ParkDeviceService and stores a HeartbeatOffline row. If the device is bound to an entry/exit
 * channel, it also texts the ops users through PublicHandle and clears that device's cache through
 * CacheHandle.
 */
package com.ellerix.park.service.impl;

import com.ellerix.basics.dao.device.HeartbeatDao;
import com.ellerix.basics.dao.device.HeartbeatOfflineDao;
import com.ellerix.basics.dao.device.ParkDeviceDao;
import com.ellerix.basics.domain.entity.device.Heartbeat;
import com.ellerix.basics.domain.entity.device.HeartbeatOffline;
import com.ellerix.basics.domain.entity.device.ParkDevice;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.api.HeartbeatHandleService;
import com.ellerix.cloudcenter.api.park.ParkDeviceService;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.utils.DateTools;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.park.service.handle.PublicHandle;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class HeartbeatHandleV1ServiceImpl implements HeartbeatHandleService {
    private static final Logger log = LoggerFactory.getLogger(HeartbeatHandleV1ServiceImpl.class);
    @Autowired
    private HeartbeatDao heartbeatDao;
    @Autowired
    private HeartbeatOfflineDao heartbeatOfflineDao;
    @Autowired
    private ParkDeviceDao parkDeviceDao;
    @Autowired
    private ParkDeviceService parkDeviceService;
    @Autowired
    private PublicHandle publicHandle;
    @Autowired
    private ParkService parkService;
    @Autowired
    private CacheHandle cacheHandle;

    /**
     * The param argument is not read, and the result is always a plain success response, even when
     * devices were skipped.
     */
    @Override
    public ObjectResponse execute(String param) {
        //取出超过3分钟没有心跳的记录
        List<Heartbeat> heartbeats = heartbeatDao.getOffline(180);
        log.info("<心跳包定时处理> 心跳包断开设备个数：{}", heartbeats == null ? 0 : heartbeats.size());
        // The null check sits in the loop condition, so a null list runs zero times, matching the
        // zero logged above.
        for (int i = 0; heartbeats != null && i < heartbeats.size(); i++) {
            Heartbeat heartbeat = heartbeats.get(i);
            Long parkId = heartbeat.getParkId();
            String deviceNo = heartbeat.getDeviceNo();
            //查询车场设备
            ParkDevice parkDevice = parkDeviceDao.getByDeviceNo(parkId, deviceNo);
            // Status 2 is the value this method writes below, so devices already marked offline
            // are skipped and are not recorded or notified again on later sweeps.
            if (parkDevice == null || parkDevice.getStatus().intValue() == 2) {
                continue;
            }
            // Only status 1 devices go on; any other status falls through untouched.
            if (parkDevice.getStatus().intValue() == 1) {
                Long now = DateTools.unixTimestamp();
                Date endUpdatetime = parkDevice.getEndUpdatetime();
                // Both sides are in seconds, since getTime() gives milliseconds. A last update 200
                // s ago gives 200 >= 180 and the device goes offline, while 120 s ago leaves it
                // alone. A null end time skips the device.
                if (endUpdatetime != null &&
                    (now - endUpdatetime.getTime() / 1000) >= 180L) {

                    // The status change and offline record are written before the park lookup, so
                    // they stay in place even if notError rejects that lookup.
                    parkDeviceService.modifyStatus(parkId, deviceNo, 2, "断网",
                            heartbeat.getServerTime());
                    HeartbeatOffline heartbeatOffline = new HeartbeatOffline();
                    heartbeatOffline.setParkId(parkId);
                    heartbeatOffline.setLastConnectionTime(heartbeat.getServerTime());
                    heartbeatOffline.setDeviceNo(deviceNo);
                    heartbeatOfflineDao.insert(heartbeatOffline);
                    ObjectResponse<Park> parkObjectResponse = parkService.findByParkId(parkId);
                    ObjectResponse.notError(parkObjectResponse);
                    Park park = parkObjectResponse.getData();
                    if (parkDevice.getChannelId().intValue() != 0) {
                        // 如果设备没有绑定出入口，则不推送离线通知
                        ObjectResponse<ParkInoutdevice> objectResponse = parkService.getInoutDeviceById((long) parkDevice.getChannelId().intValue());
                        // SMS and cache clearing happen only when the entry/exit lookup succeeds;
                        // on failure the device is still marked offline but nobody is told.
                        if (ObjectResponse.isSuccess(objectResponse)) {
                            ParkInoutdevice data = objectResponse.getData();
                            String content = "【设备离线提醒】车场名称：" + park.getParkName() + "，出入口名称：" + data.getInandoutName()
                                + "，设备编号" + parkDevice.getDeviceNo() + "，最后通讯时间：" + DateTools.getFormat(endUpdatetime);
                            //发送维护短信给运维人员
                            publicHandle.sendSmgToOpsUser(content, parkId);
                            //清除主要缓存信息
                            if (parkDevice.getType().intValue() == 1) {
                                cacheHandle.closeForClearCache(parkDevice.getSerialNumber());
                            } else if (parkDevice.getType().intValue() == 5) {
                                cacheHandle.closeForRobotClearCache(parkDevice.getSerialNumber());
                            }
                        }
                    }
                }
            }
        }
        return ObjectResponse.success();
    }
}
