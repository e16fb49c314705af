/*
 * Returns a camera's session by serial number, rebuilding it on a cache miss from the device,
 * channel and park records. A rebuild writes three cache entries in order: the park's
 * connected-device list, the session itself with a new token, and the channel-to-serial mapping
 * tagged master or slave. FscOperHandle reuses NOT_P2C_DEVICE for its own reader check.
 */
package com.ellerix.park.service.handle;

import com.ellerix.basics.domain.entity.device.ParkDevice;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.api.park.ParkDeviceService;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.vo.p2c.ParkConnectedDeviceVo;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.common.utils.UUIDTools;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.handle.CacheHandle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 端云相机会话：缓存中无会话时按设备表重建（车场、通道、主从），供业务转发使用
 */
@Component
public class P2cOperHandle {

    private static final Logger log = LoggerFactory.getLogger(P2cOperHandle.class);

    /** 设备不是已登记的相机 */
    public static final String NOT_P2C_DEVICE = "12001";

    @Autowired
    private CacheHandle cacheHandle;
    @Autowired
    private ParkDeviceService parkDeviceService;
    @Autowired
    private ParkService parkService;

    /**
     * 取相机会话，缓存失效时按设备表重建并缓存；设备不存在或不是相机时抛出12001
     */
    public TokenDeviceVo getAndCacheDevice(String sn, TokenDeviceVo.ProtocolTypeEnum protocolType) {
        TokenDeviceVo deviceInfo = cacheHandle.getDeviceInfo(sn);
        // A cached session is returned unchanged, so its token and source stay as first built even
        // if protocolType now differs.
        if (deviceInfo != null) {
            return deviceInfo;
        }
        ObjectResponse<ParkDevice> deviceResp = parkDeviceService.getDeviceBySerialNumber(sn);
        ParkDevice parkDevice = deviceResp.getData();
        // Only devices of type 1 pass; a missing device or any other type, null included, throws
        // 12001.
        if (parkDevice == null || !Integer.valueOf(1).equals(parkDevice.getType())) {
            throw new ResponseBodyException(NOT_P2C_DEVICE, "设备未注册");
        }
        ObjectResponse<ParkInoutdevice> channelResp = parkService.getInoutDeviceById(parkDevice.getChannelId().longValue());
        if (!ObjectResponse.isSuccess(channelResp)) {
            throw new ResponseBodyException("404", "未关联通道信息");
        }
        ParkInoutdevice channel = channelResp.getData();
        ObjectResponse<Park> parkResp = parkService.findByParkId(parkDevice.getParkId());
        ObjectResponse.notError(parkResp);
        Park park = parkResp.getData();

        // A camera is slave only when marked dual-camera (1) and explicitly not master (0); single
        // cameras and null flags count as master, so isDualcamera 1 with isMaster null gives
        // master true.
        boolean master = !(Integer.valueOf(1).equals(parkDevice.getIsDualcamera()) && Integer.valueOf(0).equals(parkDevice.getIsMaster()));

        ParkConnectedDeviceVo connectedDeviceVo = new ParkConnectedDeviceVo();
        connectedDeviceVo.setDeviceNo(sn);
        connectedDeviceVo.setInandoutCode(channel.getInandoutCode());
        connectedDeviceVo.setRegionId(channel.getRegionId());
        connectedDeviceVo.setInandoutType(channel.getInandoutType());
        connectedDeviceVo.setId(channel.getId());
        connectedDeviceVo.setMaster(master);
        cacheHandle.addParkConnectList(park.getParkCode(), connectedDeviceVo);

        deviceInfo = new TokenDeviceVo();
        deviceInfo.setParkId(park.getId());
        deviceInfo.setParkCode(park.getParkCode());
        deviceInfo.setDeviceNo(sn);
        deviceInfo.setMaster(master);
        deviceInfo.setVersion(parkDevice.getProtocolVer());
        // Source is 2 for the IOT protocol and 3 for any other value, null included.
        deviceInfo.setSource(protocolType == TokenDeviceVo.ProtocolTypeEnum.IOT ? 2 : 3);
        deviceInfo.setNewBluetooth(parkDevice.getNewBluetooth());
        deviceInfo.setId(channel.getId());
        deviceInfo.setInandoutName(channel.getInandoutName());
        deviceInfo.setInandoutCode(channel.getInandoutCode());
        deviceInfo.setRegionId(channel.getRegionId());
        deviceInfo.setInandoutType(channel.getInandoutType());
        // A fresh UUID token is issued on every rebuild, so a device's token changes each time its
        // cached session is lost.
        deviceInfo.setToken(UUIDTools.getUuid());
        deviceInfo.setOemType(parkDevice.getOemType());
        cacheHandle.cacheDeviceInfo(sn, deviceInfo);
        // The master flag is passed so the channel mapping records which camera of a dual pair
        // this serial is.
        cacheHandle.setChannelSn(park.getParkCode(), channel.getInandoutCode(), sn, master);
        log.info("[相机会话重建] sn[{}], parkCode[{}], channel[{}], protocol[{}]", sn, park.getParkCode(), channel.getInandoutCode(), protocolType);
        return deviceInfo;
    }
}
