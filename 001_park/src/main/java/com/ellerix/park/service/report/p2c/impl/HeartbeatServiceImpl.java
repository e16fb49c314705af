/*
 * Handles a device heartbeat and replies with the cloud's current Unix time. Version 1 device time
 * is normalised first, a reported protocol version that P2cVersionEnum does not know is rejected,
 * and the call time is stored in a Redis hash keyed by device serial number. Device bookkeeping
 * runs on asyncExecutor, so the reply does not wait for it. If the reported version differs from
 * the cached token info, it updates the cached info and, for type 1 devices, the stored protocol
 * version. Otherwise only the cache's expiry is touched, and the channel's recorded serial number
 * is set or refreshed.
 */
package com.ellerix.park.service.report.p2c.impl;

import com.ellerix.basics.domain.entity.device.ParkDevice;
import com.ellerix.cloudcenter.api.park.ParkDeviceService;
import com.ellerix.cloudcenter.domain.enumeration.CodeEnum;
import com.ellerix.cloudcenter.domain.enumeration.P2cVersionEnum;
import com.ellerix.cloudcenter.domain.response.p2c.HeartbeatResponse;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.domain.request.P2cBaseRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.thread.ThreadUtils;
import com.ellerix.common.utils.DateTools;
import com.ellerix.park.domain.request.HeartbeatRequest;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.park.service.AbstractService;
import com.ellerix.park.service.report.CallService;
import com.ellerix.third.utils.RedisUtils;

import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 脱机心跳服务
 *
 */
@Service("p2cHeartbeatServiceImpl")
public class HeartbeatServiceImpl extends AbstractService implements CallService<HeartbeatRequest, HeartbeatResponse> {
    private static final Logger log = LoggerFactory.getLogger(HeartbeatServiceImpl.class);

    @Autowired
    private CacheHandle cacheHandle;
    @Autowired
    private RedisUtils redisUtils;
    @Autowired
    private ParkDeviceService parkDeviceService;

    @Autowired
    private ThreadPoolExecutor asyncExecutor;

    @Override
    public P2cBaseResponse<HeartbeatResponse> execute(TokenDeviceVo deviceDetailVo, P2cBaseRequest<HeartbeatRequest> baseRequest) {
        String serialNumber = deviceDetailVo.getDeviceNo();
        String version = deviceDetailVo.getVersion();

        HeartbeatRequest heartbeatRequest = baseRequest.getBizContent();
        // The version checked here is the one cached with the token, not the version in the
        // heartbeat body.
        if (P2cVersionEnum.版本1.getVersion().equals(version)) {
            Long deviceTime = heartbeatRequest.getDeviceTime();
            // 兼容协议版本1
            heartbeatRequest.setDeviceTime(DateTools.getUnixTime(deviceTime));
        }
        verifyParams(heartbeatRequest);
        String reportVersion = heartbeatRequest.getVersion();
        // getIndex returning 0 means the version is not listed. A null reported version is allowed
        // and skips the check.
        if (reportVersion != null && P2cVersionEnum.getIndex(reportVersion) == 0) {
            return P2cBaseResponse.instance(baseRequest, CodeEnum.非法参数.getCode(), "版本号不存在");
        }

        // A single hash holds one field per serial number, overwritten by each heartbeat with the
        // latest interaction time.
        redisUtils.hPut("p2c:heartbeat:time", serialNumber, Long.valueOf(DateTools.unixTimestamp()));// 记录相机对于上次交互的时间

        // Runs in the background, so failures there do not affect the heartbeat reply.
        asyncHandle(deviceDetailVo, serialNumber, heartbeatRequest.getVersion());

        HeartbeatResponse heartbeatResponse = new HeartbeatResponse();
        heartbeatResponse.setCloudTime(DateTools.unixTimestamp());
        return P2cBaseResponse.success(baseRequest, heartbeatResponse);
    }

    private void asyncHandle(TokenDeviceVo deviceDetailVo, String serialNumber, String reportVersion) {
        // wrapTrace wraps the task so it runs with the caller's trace. The lambda changes the same
        // deviceDetailVo object that was passed in.
        asyncExecutor.execute(ThreadUtils.wrapTrace(() -> {
            String parkCode = deviceDetailVo.getParkCode(); // 停车场编号
            String channelCode = deviceDetailVo.getInandoutCode();
            String version = deviceDetailVo.getVersion();
            //设备版本号变化
            boolean isUpdate = false;
            // A change counts only when a version is reported and differs from the cached one. A
            // missing reported version never counts as a change.
            if (reportVersion != null && !reportVersion.equals(version)) {
                isUpdate = true;
                deviceDetailVo.setVersion(reportVersion);
                ObjectResponse<ParkDevice> deviceBySerialNumber = parkDeviceService.getDeviceBySerialNumber(serialNumber);

                // update to db
                if (ObjectResponse.isSuccess(deviceBySerialNumber) && Integer.valueOf(1).equals(deviceBySerialNumber.getData().getType())) {
                    ParkDevice parkDevice = deviceBySerialNumber.getData();
                    parkDevice.setProtocolVer(reportVersion);
                    parkDeviceService.updateDevice(parkDevice);
                }

            }
            // A changed version re-caches the whole updated token info. An unchanged one only
            // calls expireDeviceInfo on the existing entry.
            if (isUpdate) {
                cacheHandle.cacheDeviceInfo(serialNumber, deviceDetailVo);
            } else {
                cacheHandle.expireDeviceInfo(serialNumber);
            }
            //缓存主相机编号
            if (!redisUtils.exists("P2C_SERIAL_NUMBER_" + parkCode + "_" + channelCode)) {
                cacheHandle.setChannelSn(parkCode, channelCode, serialNumber, true);
            } else {
                cacheHandle.expireChannelSn(parkCode, channelCode);
            }
        }));
    }
}
