/*
 * Pushes a free-space request to one intercom post. It looks up the post's connection in
 * ItcCacheHandle and wraps the request in a P2cBaseRequest with a fresh message ID, the 剩余空车位
 * command and the cached token. The request is pushed through P2cDownHandle under the "itc"
 * profile, and the method reports whether the push succeeded.
 */
package com.ellerix.park.service.down.itc.impl;

import com.ellerix.cloudcenter.domain.enumeration.P2cDownCmdEnum;
import com.ellerix.cloudcenter.domain.request.p2c.FreeSpaceRequest;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.domain.request.P2cBaseRequest;
import com.ellerix.common.utils.UUIDTools;
import com.ellerix.park.service.handle.ItcCacheHandle;
import com.ellerix.park.service.handle.P2cDownHandle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 对讲柱空车位下发，经websocket代理的itc模块
 */
@Service
public class ItcFreeSpaceServiceImpl {

    private static final Logger log = LoggerFactory.getLogger(ItcFreeSpaceServiceImpl.class);

    @Autowired
    private ItcCacheHandle itcCacheHandle;
    @Autowired
    private P2cDownHandle p2cDownHandle;

    public boolean send(Long parkId, String serialNumber, FreeSpaceRequest freeSpaceRequest) {
        TokenDeviceVo deviceInfo = itcCacheHandle.getDeviceInfo(serialNumber);
        // With no cached device info nothing is sent, and the call returns false.
        if (deviceInfo == null) {
            log.info("<对讲柱-空车位下发> 设备未连接，parkId[{}]，sn[{}]", parkId, serialNumber);
            return false;
        }
        P2cBaseRequest<FreeSpaceRequest> request = new P2cBaseRequest<>();
        request.setMessageId(UUIDTools.getUuid());
        request.setCmd(P2cDownCmdEnum.剩余空车位.getCmd());
        request.setToken(deviceInfo.getToken());
        request.setBizContent(freeSpaceRequest);
        // No device reply is awaited; the result comes straight from pushAll.
        boolean success = p2cDownHandle.pushAll(serialNumber, request, "itc");
        log.info("<对讲柱-空车位下发> parkId[{}]，sn[{}]，{}", parkId, serialNumber, success ? "成功" : "失败");
        return success;
    }
}
