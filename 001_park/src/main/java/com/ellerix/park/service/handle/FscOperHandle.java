/*
 * Returns a far-distance reader's cached session by serial number, or rebuilds it from the device,
 * channel and park records and stores it in FscCacheHandle with the channel-to-serial mapping.
 * Unlike the camera session, it sets no master flag, token, region or source.
 */
package com.ellerix.park.service.handle;

import com.ellerix.basics.domain.entity.device.ParkDevice;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.api.park.ParkDeviceService;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.park.domain.entity.park.Park;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 远距离读头会话：缓存中无会话时按设备表（设备类型10）重建车场、通道信息
 */
@Component
public class FscOperHandle {

    private static final Logger log = LoggerFactory.getLogger(FscOperHandle.class);

    /** 远距离读头的设备类型 */
    public static final int DEVICE_TYPE = 10;

    @Autowired
    private FscCacheHandle fscCacheHandle;
    @Autowired
    private ParkDeviceService parkDeviceService;
    @Autowired
    private ParkService parkService;

    /**
     * 取读头会话，缓存失效时按设备表重建并缓存；设备不存在或不是读头时抛出12001
     */
    public TokenDeviceVo getAndCacheDevice(String sn) {
        // A cache hit returns at once with no database check, so a changed device record takes
        // effect only after the cached entry is gone.
        TokenDeviceVo deviceInfo = fscCacheHandle.getDeviceInfo(sn);
        if (deviceInfo != null) {
            return deviceInfo;
        }
        ParkDevice parkDevice = parkDeviceService.getDeviceBySerialNumber(sn).getData();
        // Reuses the camera handler's 12001 code for an unknown serial and for any device whose
        // type is not 10, a null type included.
        if (parkDevice == null || !Integer.valueOf(DEVICE_TYPE).equals(parkDevice.getType())) {
            throw new ResponseBodyException(P2cOperHandle.NOT_P2C_DEVICE, "设备未注册");
        }
        ObjectResponse<ParkInoutdevice> channelResp = parkService.getInoutDeviceById(parkDevice.getChannelId().longValue());
        // An unsuccessful channel lookup throws 404; a successful response's channel is used as
        // returned.
        if (!ObjectResponse.isSuccess(channelResp)) {
            throw new ResponseBodyException("404", "未关联通道信息");
        }
        ParkInoutdevice channel = channelResp.getData();
        ObjectResponse<Park> parkResp = parkService.findByParkId(parkDevice.getParkId());
        // notError checks the park response before its id and code are copied into the session.
        ObjectResponse.notError(parkResp);
        Park park = parkResp.getData();

        deviceInfo = new TokenDeviceVo();
        deviceInfo.setParkId(park.getId());
        deviceInfo.setParkCode(park.getParkCode());
        deviceInfo.setDeviceNo(sn);
        deviceInfo.setVersion(parkDevice.getProtocolVer());
        deviceInfo.setId(channel.getId());
        deviceInfo.setInandoutName(channel.getInandoutName());
        deviceInfo.setInandoutCode(channel.getInandoutCode());
        deviceInfo.setInandoutType(channel.getInandoutType());
        fscCacheHandle.cacheDeviceInfo(sn, deviceInfo);
        // Records which reader serves this park and channel code, so the reader can be found from
        // the lane as well as by its serial.
        fscCacheHandle.setChannelSn(park.getParkCode(), channel.getInandoutCode(), sn);
        log.info("[读头会话重建] sn[{}], parkCode[{}], channel[{}]", sn, park.getParkCode(), channel.getInandoutCode());
        return deviceInfo;
    }
}
