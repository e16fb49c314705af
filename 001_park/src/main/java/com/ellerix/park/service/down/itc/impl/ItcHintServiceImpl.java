/*
 * Pushes a screen and voice hint to one intercom post. It looks up the post's connection in
 * ItcCacheHandle and wraps the hint in a P2cBaseRequest with a fresh message ID, the 屏显信息 command
 * and the cached token. The request is pushed through P2cDownHandle under the "itc" profile, and
 * the method returns whether the push succeeded.
 */
package com.ellerix.park.service.down.itc.impl;

import com.ellerix.cloudcenter.domain.enumeration.P2cDownCmdEnum;
import com.ellerix.cloudcenter.domain.request.itc.HintRequest;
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
 * 无牌车设备（对讲柱）屏显语音提示下发，经websocket代理的itc模块
 */
@Service
public class ItcHintServiceImpl {

    private static final Logger log = LoggerFactory.getLogger(ItcHintServiceImpl.class);

    @Autowired
    private ItcCacheHandle itcCacheHandle;
    @Autowired
    private P2cDownHandle p2cDownHandle;

    public boolean execute(Long parkId, String serialNumber, HintRequest hintRequest) {
        TokenDeviceVo deviceInfo = itcCacheHandle.getDeviceInfo(serialNumber);
        // With no cached device info nothing is sent, and the call returns false.
        if (deviceInfo == null) {
            log.info("<对讲柱-提示下发> 设备未连接，parkId[{}]，sn[{}]", parkId, serialNumber);
            return false;
        }
        P2cBaseRequest<HintRequest> request = new P2cBaseRequest<>();
        request.setMessageId(UUIDTools.getUuid());
        request.setCmd(P2cDownCmdEnum.屏显信息.getCmd());
        request.setToken(deviceInfo.getToken());
        request.setBizContent(hintRequest);
        boolean success = p2cDownHandle.pushAll(serialNumber, request, "itc");
        // The scene is read for the log, so hintRequest must not be null by this point.
        log.info("<对讲柱-提示下发> parkId[{}]，sn[{}]，场景[{}]，{}", parkId, serialNumber, hintRequest.getScene(), success ? "成功" : "失败");
        return success;
    }
}
