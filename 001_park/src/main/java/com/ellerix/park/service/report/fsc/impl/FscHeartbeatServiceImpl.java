/*
 * Answers a heartbeat from a long-range reader. After the body is validated, the reader's last
 * contact time is stored under its serial number and its cached device info gets a fresh expiry.
 * If no serial number is bound to the token's park and lane, this reader's serial is bound there.
 * The reply carries the cloud's current unix time. All of this state lives in FscCacheHandle,
 * keyed by serial number or by park code plus lane code.
 */
package com.ellerix.park.service.report.fsc.impl;

import com.ellerix.cloudcenter.domain.response.p2c.HeartbeatResponse;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.domain.request.P2cBaseRequest;
import com.ellerix.common.utils.DateTools;
import com.ellerix.park.domain.request.HeartbeatRequest;
import com.ellerix.park.service.AbstractService;
import com.ellerix.park.service.handle.FscCacheHandle;
import com.ellerix.park.service.report.CallService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 远距离读头心跳：记录最后心跳时间（fsc:heartbeat:time，供在线检测），续期会话和通道绑定，回复云端时间
 */
@Service
public class FscHeartbeatServiceImpl extends AbstractService implements CallService<HeartbeatRequest, HeartbeatResponse> {

    @Autowired
    private FscCacheHandle fscCacheHandle;

    @Override
    public P2cBaseResponse<HeartbeatResponse> execute(TokenDeviceVo deviceToken, P2cBaseRequest<HeartbeatRequest> baseRequest) {
        verifyParams(baseRequest.getBizContent());
        String serialNumber = deviceToken.getDeviceNo();
        // The same clock helper gives the stored contact time and the returned cloud time.
        fscCacheHandle.updateLastConnTime(serialNumber, DateTools.unixTimestamp());
        fscCacheHandle.expireDeviceInfo(serialNumber);
        if (fscCacheHandle.getSerialNumber(deviceToken.getParkCode(), deviceToken.getInandoutCode()) == null) {
            fscCacheHandle.setChannelSn(deviceToken.getParkCode(), deviceToken.getInandoutCode(), serialNumber);
        } else {
            // An existing binding only has its expiry extended. It is not overwritten, even when
            // it holds a different reader's serial number.
            fscCacheHandle.expireChannelSn(deviceToken.getParkCode(), deviceToken.getInandoutCode());
        }
        HeartbeatResponse heartbeatResponse = new HeartbeatResponse();
        heartbeatResponse.setCloudTime(DateTools.unixTimestamp());
        return P2cBaseResponse.success(baseRequest, heartbeatResponse);
    }
}
