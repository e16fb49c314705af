/*
 * Sends a camera its channel code and channel type, plus the park's gate switch type taken from
 * the park's advanced config. The send only reports whether the message went out. The camera's
 * reply arrives later through dealResponse and is passed to the down handle under the
 * remote-control mapping command type.
 */
package com.ellerix.park.service.down.p2c.impl;

import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.enumeration.P2cDownCmdEnum;
import com.ellerix.cloudcenter.domain.request.p2c.KeyValueRequest;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.park.service.down.Message;
import com.ellerix.park.service.down.p2c.ResponseService;
import com.ellerix.park.service.handle.P2cDownHandle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 遥控器对应关系下发：相机所在通道和车场的开闸方式
 */
@Service("p2cRemoteControlServiceImpl")
public class KeyValueServiceImpl implements ResponseService<String> {

    private static final Logger log = LoggerFactory.getLogger(KeyValueServiceImpl.class);

    @Autowired
    private P2cDownHandle p2cDownHandle;
    @Autowired
    private CacheHandle cacheHandle;
    @Autowired
    private ParkService parkService;

    /**
     * Returns false when the camera is not in the device cache. Otherwise it returns whether the
     * down handle produced a message id, without waiting for any reply.
     */
    public boolean send(String parkCode, String deviceNo) {
        TokenDeviceVo deviceInfo = cacheHandle.getDeviceInfo(deviceNo);
        if (deviceInfo == null) {
            log.info("<端云-遥控器对应关系下发> 相机未连接，sn[{}]", deviceNo);
            return false;
        }
        ObjectResponse<ParkConfig> configResponse = parkService.getParkConfig(parkCode);
        ObjectResponse.notError(configResponse, "未找到高级配置");
        KeyValueRequest request = new KeyValueRequest();
        // Channel code and type come from the cached device entry, not from a fresh channel
        // lookup.
        request.setInandoutCode(deviceInfo.getInandoutCode());
        request.setInandoutType(deviceInfo.getInandoutType());
        request.setSwitchType(configResponse.getData().getSwitchType());
        // The message's park id is taken from the cached device, not derived from parkCode.
        Message<KeyValueRequest> message = new Message<>(deviceInfo.getParkId(), P2cDownCmdEnum.遥控器对应关系.getCmdType(), request);
        return p2cDownHandle.send(parkCode, deviceNo, message) != null;
    }

    @Override
    public void dealResponse(P2cBaseResponse<String> p2cBaseResponse, Long parkId, String parkCode, String sn) {
        p2cDownHandle.dealResponse(p2cBaseResponse, parkId, P2cDownCmdEnum.遥控器对应关系.getCmdType());
    }
}
