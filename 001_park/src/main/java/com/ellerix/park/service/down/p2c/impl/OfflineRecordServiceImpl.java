/*
 * Replays a plate's cached entry and exit records to the park's cameras as sync messages, entries
 * first and then exits. Each record is removed from the cache right after it is sent. Exit
 * messages reuse the latest entry time found in the entry loop, so the two loops must run in this
 * order.
 */
package com.ellerix.park.service.down.p2c.impl;

import com.ellerix.cloudcenter.domain.enumeration.P2cDownCmdEnum;
import com.ellerix.cloudcenter.domain.request.CarEnterRequest;
import com.ellerix.cloudcenter.domain.request.CarExitRequest;
import com.ellerix.cloudcenter.domain.request.p2c.EnterSyncRequest;
import com.ellerix.cloudcenter.domain.request.p2c.ExitSyncRequest;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.park.service.down.Message;
import com.ellerix.park.service.handle.P2cDownHandle;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 脱机记录下发：云内车场相机离线放行的入场、出场记录，同步给车场其它相机
 */
@Service
public class OfflineRecordServiceImpl {

    private static final Logger log = LoggerFactory.getLogger(OfflineRecordServiceImpl.class);

    @Autowired
    private P2cDownHandle p2cDownHandle;
    @Autowired
    private CacheHandle cacheHandle;

    public void send(Long parkId, String parkCode, String plateNum) {
        List<CarEnterRequest> enterRecords = cacheHandle.getEnterRecords(parkCode, plateNum);
        // Stays 0 when there are no entry records or none has a time, and that 0 is then sent as
        // the entry time of every exit message. For example, entries at 100 and 250 give 250.
        long lastEnterTime = 0L;
        for (CarEnterRequest enterRequest : enterRecords) {
            if (enterRequest.getEnterTime() != null) {
                lastEnterTime = Math.max(lastEnterTime, enterRequest.getEnterTime());
            }
            EnterSyncRequest request = new EnterSyncRequest();
            request.setPlateNum(enterRequest.getPlateNum());
            request.setOrderNum(enterRequest.getOrderNum());
            request.setInandoutCode(enterRequest.getInandoutCode());
            request.setCarType(enterRequest.getCarType());
            request.setEnterTime(enterRequest.getEnterTime());
            // Broadcast to the whole park. The log counts the returned ids as the number of
            // cameras targeted.
            String[] messageIds = p2cDownHandle.send2Park(parkCode, new Message<>(parkId, P2cDownCmdEnum.入场数据同步.getCmdType(), request));
            log.info("<端云-脱机入场记录下发> parkCode[{}]，车牌[{}]，下发[{}]台", parkCode, plateNum, messageIds.length);
            // The record is removed right after its send without checking the returned ids, so a
            // record whose send failed is not kept for another replay.
            cacheHandle.removeEnterRecord(parkCode, plateNum, enterRequest);
        }
        List<CarExitRequest> exitRecords = cacheHandle.getExitRecords(parkCode, plateNum);
        for (CarExitRequest exitRequest : exitRecords) {
            ExitSyncRequest request = new ExitSyncRequest();
            request.setPlateNum(exitRequest.getPlateNum());
            request.setOrderNum(exitRequest.getOrderNum());
            request.setInandoutCode(exitRequest.getInandoutCode());
            request.setCarType(exitRequest.getCarType());
            // Every exit gets the latest entry time, not a time carried by the exit record.
            request.setEnterTime(lastEnterTime);
            request.setExitTime(exitRequest.getExitTime());
            String[] messageIds = p2cDownHandle.send2Park(parkCode, new Message<>(parkId, P2cDownCmdEnum.出场数据同步.getCmdType(), request));
            log.info("<端云-脱机出场记录下发> parkCode[{}]，车牌[{}]，下发[{}]台", parkCode, plateNum, messageIds.length);
            cacheHandle.removeExitRecord(parkCode, plateNum, exitRequest);
        }
    }
}
