/*
 * Runs after a car exits. If the park has free space, it walks the park's entrance lanes (type 1)
 * and finds the first one whose cached entrance report is marked full-no-pass. It then asks the
 * manage service to open that lane's barrier for the waiting plate, so each call lets in at most
 * one car.
 */
package com.ellerix.park.service.order.impl;

import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.api.ManageService;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.request.CarEnterRequest;
import com.ellerix.cloudcenter.domain.request.OpenBrakeRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.dao.park.ParkFreespaceDao;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.handle.CacheHandle;
import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

import java.util.List;

/**
 * When a car leaves a full park, lets in one car that an entrance lane refused because the park
 * was full (the lane's cached entrance report marked fullNoPass).
 */
@Slf4j
@Service
public class PassEntranceWaitCarServiceImpl {

    @Autowired
    private ParkService parkService;
    @Autowired
    private ParkFreespaceDao parkFreespaceDao;
    @Autowired
    private CacheHandle cacheHandle;
    @Lazy
    @Autowired
    private ManageService manageService;

    /**
     * exitChannelCode is used only in the log line.
     */
    public void entranceWaitCarPass(String exitChannelCode, Long parkId) {
        // With no free space nothing can enter, so the park and lane lookups are skipped.
        if (parkFreespaceDao.selectParkFree(parkId) <= 0) {
            return;
        }
        ObjectResponse<Park> parkResp = parkService.findByParkId(parkId);
        ObjectResponse<List<ParkInoutdevice>> entrances = parkService.getChannelByType(parkId, 1);
        // If either lookup fails, the call ends quietly and no barrier is opened.
        if (!ObjectResponse.isSuccess(parkResp) || !ObjectResponse.isSuccess(entrances)) {
            return;
        }
        String parkCode = parkResp.getData().getParkCode();
        for (ParkInoutdevice entrance : entrances.getData()) {
            // The cache is keyed by park code and lane code; a lane with no cached report is
            // skipped.
            CarEnterRequest waiting = cacheHandle.getEntrance(parkCode, entrance.getInandoutCode());
            if (waiting == null || !waiting.isFullNoPass()) {
                continue;
            }
            OpenBrakeRequest openBrakeRequest = new OpenBrakeRequest();
            openBrakeRequest.setParkCode(parkCode);
            openBrakeRequest.setAisleCode(entrance.getInandoutCode());
            openBrakeRequest.setPlateNum(waiting.getPlateNum());
            openBrakeRequest.setRecordType(1);
            openBrakeRequest.setOperAccount("system");
            ObjectResponse<Void> response = manageService.requestOpenBrake(openBrakeRequest);
            log.info("[待入场车辆放行] 出口[{}]离场后放行入口[{}]车辆[{}]，结果[{}]", exitChannelCode, entrance.getInandoutCode(),
                    waiting.getPlateNum(), response);
            // Returns after the first open request whether or not it succeeded, so other waiting
            // lanes wait for the next exit.
            return;
        }
    }
}
