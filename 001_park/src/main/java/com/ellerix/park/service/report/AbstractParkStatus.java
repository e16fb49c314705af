/*
 * Records a park device's heartbeat and applies its reported free-space count. Each park and
 * device pair keeps a single heartbeat row, which the first report inserts and every later report
 * overwrites. On a later report, the device's latest offline record, if one exists, gets its
 * reconnect time and outage length filled in. Subclasses call handleService with values taken from
 * each report.
 */
package com.ellerix.park.service.report;

import com.ellerix.basics.dao.device.HeartbeatDao;
import com.ellerix.basics.dao.device.HeartbeatOfflineDao;
import com.ellerix.basics.domain.entity.device.Heartbeat;
import com.ellerix.basics.domain.entity.device.HeartbeatOffline;
import com.ellerix.cloudcenter.api.park.ParkFreeSpaceService;
import com.ellerix.park.service.AbstractService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * <p>
 *  车场心跳信息处理
 * </p>
 *
 */

public abstract class AbstractParkStatus extends AbstractService{

    private static final Logger log = LoggerFactory.getLogger(AbstractParkStatus.class);

    @Autowired
    private HeartbeatDao heartbeatDao;

    @Autowired
    private HeartbeatOfflineDao heartbeatOfflineDao;

    @Autowired
    private ParkFreeSpaceService parkFreeSpaceService;

    /**
     * cloudTime is stored as the server time and is also used as the reconnect time. A null empty
     * leaves the park's free space unchanged.
     */
    protected void handleService(Long parkId, Long cloudTime, Long localTime, Integer empty, String deviceNo, String versionNum) {
        Heartbeat heartbeat = new Heartbeat();

        heartbeat.setParkId(parkId);
        heartbeat.setServerTime(cloudTime);
        heartbeat.setLocalTime(localTime);
        heartbeat.setDeviceNo(deviceNo);
        heartbeat.setVersionNum(versionNum);

        Heartbeat lastHeartbeat = heartbeatDao.getLast(parkId, deviceNo);
        if (lastHeartbeat == null) {
            // 第一次上报 直接新增一条信息
            heartbeatDao.insertStatusInfo(heartbeat);
        } else {
            // 后续上来的数据 修改之前的一条上报信息
            heartbeat.setId(lastHeartbeat.getId());
            // Reusing the previous row's id makes this an overwrite, so no heartbeat history
            // builds up.
            heartbeatDao.updateStatusById(heartbeat);

            // 查看该设备的心跳断网记录信息
            HeartbeatOffline ret = heartbeatOfflineDao.selectLast(parkId, deviceNo);
            if (ret != null) {
                // 能查到心跳断网记录。说明设备之前发生过断网，需要将断网信息补充完整
                ret.setReconnectTime(cloudTime);
                // Outage length is the reconnect time minus the last connection time. For example,
                // a last connection of 1000 and a cloudTime of 61000 gives an offTime of 60000, in
                // the timestamps' units.
                ret.setOffTime(cloudTime - ret.getLastConnectionTime());
                heartbeatOfflineDao.updateById(ret);
            }
        }

        // 修改空车位信息
        if (empty != null) {
            // This runs after both the insert branch and the update branch, so the first heartbeat
            // also updates free space.
            parkFreeSpaceService.updateFreeSpaceByPark(parkId, empty);
        }
    }
}
