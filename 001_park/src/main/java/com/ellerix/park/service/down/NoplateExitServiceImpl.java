/*
 * Resolves the lane camera's serial number from CacheHandle, then passes an open command with the
 * plate number and request topic to the gate sender that DeviceDownServiceFactory picks for the
 * park.
 */
package com.ellerix.park.service.down;

import com.ellerix.cloudcenter.domain.enumeration.SwitchTypeEnum;
import com.ellerix.cloudcenter.domain.request.NoplateExitRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.park.handle.DeviceDownServiceFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Opens the exit gate of the lane for a car that has paid; the device's answer comes back on the
 * request's topic (code 12002 with the message id).
 */
@Service
public class NoplateExitServiceImpl {

    private static final Logger log = LoggerFactory.getLogger(NoplateExitServiceImpl.class);

    @Autowired
    private CacheHandle cacheHandle;
    @Autowired
    private DeviceDownServiceFactory deviceDownServiceFactory;

    public ObjectResponse<Void> noplateExit(NoplateExitRequest request) {
        String parkCode = request.getParkCode();
        String serialNumber;
        try {
            // A lane with no known camera is reported by a thrown ResponseBodyException; its code
            // and message become the failure, so the caller learns why no command went out.
            serialNumber = cacheHandle.getSerialNumber(parkCode, request.getChannelId());
        } catch (ResponseBodyException e) {
            log.info("[出口开闸] 车场[{}]通道[{}]{}", parkCode, request.getChannelId(), e.getMessage());
            return ObjectResponse.failed(e.getErrCode(), e.getMessage());
        }
        // The final argument is null here, and the sender's response is returned unchanged.
        return deviceDownServiceFactory.buildRemoteOperaService(parkCode).execute(SwitchTypeEnum.开闸.getType(),
                parkCode, serialNumber, request.getPlateNum(), request.getTopic(), null);
    }
}
