/*
 * Answers a device heartbeat. The device's version is checked, the last connection time is
 * recorded and the cloud time is returned at once. The rest runs on a thread pool: a changed
 * version is written to the cached token and, for type 1 devices, to the device record. Otherwise
 * the cached device info and the channel-to-serial mapping are kept alive or first set.
 */
package com.ellerix.park.service.report.mor.impl;

import com.ellerix.basics.domain.entity.device.ParkDevice;
import com.ellerix.cloudcenter.api.park.ParkDeviceService;
import com.ellerix.cloudcenter.domain.enumeration.CodeEnum;
import com.ellerix.cloudcenter.domain.enumeration.MorVersionEnum;
import com.ellerix.cloudcenter.domain.response.p2c.HeartbeatResponse;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.domain.request.P2cBaseRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.thread.ThreadUtils;
import com.ellerix.common.utils.DateTools;
import com.ellerix.park.domain.request.HeartbeatRequest;
import com.ellerix.park.service.AbstractService;
import com.ellerix.park.service.handle.MorCacheHandle;
import com.ellerix.park.service.report.CallService;
import com.ellerix.third.utils.RedisUtils;

import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MorHeartbeatServiceImpl extends AbstractService implements CallService<HeartbeatRequest, HeartbeatResponse> {

    private static final Logger log = LoggerFactory.getLogger(MorHeartbeatServiceImpl.class);

    @Autowired
    private MorCacheHandle cacheHandle;

    @Autowired
    private RedisUtils redisUtils;

    @Autowired
    private ParkDeviceService parkDeviceService;

    @Autowired
    private ThreadPoolExecutor asyncExecutor;

    @Override
    public P2cBaseResponse<HeartbeatResponse> execute(TokenDeviceVo deviceToken, P2cBaseRequest<HeartbeatRequest> baseRequest) {
        String serialNumber = deviceToken.getDeviceNo();
        HeartbeatRequest heartbeatRequest = baseRequest.getBizContent();
        this.verifyParams(heartbeatRequest);

        String reportVersion = heartbeatRequest.getVersion();
        // A missing version is accepted; an unknown one is rejected before any cache is touched.
        if (reportVersion != null && MorVersionEnum.getIndex(reportVersion) == 0) {
            return P2cBaseResponse.instance(baseRequest, CodeEnum.非法参数.getCode(), "版本号不存在");
        }

        // Done on the request thread before the async work is queued, and the reply does not wait
        // for that work.
        cacheHandle.updateLastConnTime(serialNumber, DateTools.unixTimestamp());
        asyncHandle(deviceToken, serialNumber, heartbeatRequest.getVersion());

        HeartbeatResponse heartbeatResponse = new HeartbeatResponse();
        heartbeatResponse.setCloudTime(DateTools.unixTimestamp());
        return P2cBaseResponse.success(baseRequest, heartbeatResponse);
    }

    private void asyncHandle(TokenDeviceVo deviceToken, String serialNumber, String reportVersion) {
        asyncExecutor.execute(ThreadUtils.wrapTrace(() -> {
            String parkCode = deviceToken.getParkCode();
            String channelCode = deviceToken.getInandoutCode();

            String version = deviceToken.getVersion();
            boolean isUpdate = false;
            // The token object is changed in place, so the later cacheDeviceInfo call stores the
            // new version.
            if (reportVersion != null && !reportVersion.equals(version)) {
                isUpdate = true;
                deviceToken.setVersion(reportVersion);
                ObjectResponse<ParkDevice> deviceBySerialNumber = parkDeviceService.getDeviceBySerialNumber(serialNumber);
                if (ObjectResponse.isSuccess(deviceBySerialNumber)) {
                    // 设备类型为1时更新协议版本
                    if (Integer.valueOf(1).equals(deviceBySerialNumber.getData().getType())) {
                        ParkDevice parkDevice = deviceBySerialNumber.getData();
                        parkDevice.setProtocolVer(reportVersion);
                        parkDeviceService.updateDevice(parkDevice);
                    }
                }
            }
            if (isUpdate) {
                cacheHandle.cacheDeviceInfo(serialNumber, deviceToken);
            } else {
                cacheHandle.expireDeviceInfo(serialNumber);
            }

            // An existing channel mapping is only extended, never replaced, even when it holds a
            // different serial number.
            if (cacheHandle.getSerialNumber(parkCode, channelCode) == null) {
                cacheHandle.setChannelSn(parkCode, channelCode, serialNumber);
            } else {
                cacheHandle.expireChannelSn(parkCode, channelCode);
            }
        }));
    }
}
