/*
 * Authenticates a robot by serial number: it parses the request, checks that the device exists
 * with the robot type and is bound to a channel, then loads that channel and its park. A token
 * already cached for the serial number is reused, and otherwise a new UUID is issued, so a robot
 * that logs in again keeps its token. The token and channel details go into three cache entries
 * before the reply is built: one for the device, one for the park's channel, and one in the park's
 * connected-robot list. The reply carries the token, cloud time, park code and channel direction.
 */
package com.ellerix.park.service.report.p2r.impl;

import cn.hutool.core.util.StrUtil;

import com.ellerix.basics.domain.entity.device.ParkDevice;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.api.park.ParkDeviceService;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.enumeration.CodeEnum;
import com.ellerix.cloudcenter.domain.request.p2c.P2rBaseRequest;
import com.ellerix.cloudcenter.domain.response.p2c.P2rBaseResponse;
import com.ellerix.cloudcenter.domain.response.p2c.RegisterDeviceResponse;
import com.ellerix.cloudcenter.domain.vo.p2c.ParkConnectedDeviceVo;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.utils.DateTools;
import com.ellerix.common.utils.JsonUtils;
import com.ellerix.common.utils.UUIDTools;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.handle.CacheHandle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 机器人设备认证：按序列号找到通道上的机器人（设备类型5），发放token并缓存登录信息
 */
@Service
public class AuthDeviceServiceImpl {

    private static final Logger log = LoggerFactory.getLogger(AuthDeviceServiceImpl.class);

    /**
     * Device type value that marks a park_device row as a robot, checked against
     * ParkDevice.getType.
     */
    private static final int ROBOT_DEVICE_TYPE = 5;

    @Autowired
    private ParkService parkService;
    @Autowired
    private ParkDeviceService parkDeviceService;
    @Autowired
    private CacheHandle cacheHandle;

    public P2rBaseResponse executeEvent(String args, String serialNumber) {
        P2rBaseRequest request = JsonUtils.parseObject(args, P2rBaseRequest.class);
        // An unparseable args string gives a null request, and the missing-parameter reply is then
        // built with that null request.
        if (request == null || StrUtil.isBlank(serialNumber)) {
            return P2rBaseResponse.instance(request, CodeEnum.缺失参数.getCode());
        }

        // The lookup's data is used directly; null data means no device is registered under this
        // serial number.
        ParkDevice robot = parkDeviceService.getDeviceBySerialNumber(serialNumber).getData();
        // Comparing through Integer.equals makes a null device type fail the check instead of
        // throwing on unboxing.
        if (robot == null || !Integer.valueOf(ROBOT_DEVICE_TYPE).equals(robot.getType())) {
            log.info("[机器人认证] 设备不存在或不是机器人, serialNumber[{}]", serialNumber);
            return P2rBaseResponse.instance(request, CodeEnum.认证失败.getCode());
        }
        // With no channel id the lookup is skipped, and the null channelResp is then answered with
        // the channel-not-linked code.
        ObjectResponse<ParkInoutdevice> channelResp = robot.getChannelId() == null ? null
                : parkService.getInoutDeviceById(robot.getChannelId().longValue());
        if (channelResp == null || !ObjectResponse.isSuccess(channelResp)) {
            log.info("[机器人认证] 未关联通道, serialNumber[{}], channelId[{}]", serialNumber, robot.getChannelId());
            return P2rBaseResponse.instance(request, CodeEnum.未关联通道信息.getCode());
        }
        ParkInoutdevice channel = channelResp.getData();
        ObjectResponse<Park> parkResp = parkService.findByParkId(robot.getParkId());
        // notError is applied to the park response before its data is read, and getParkCode is
        // called on that data without a null check.
        ObjectResponse.notError(parkResp);
        Park park = parkResp.getData();
        String parkCode = park.getParkCode();

        TokenDeviceVo cached = cacheHandle.getRobotDeviceInfo(serialNumber);
        // Example: a cached entry with token "abc" yields "abc" again, while no entry or a null
        // token yields a new UUID from UUIDTools.
        String token = cached != null && cached.getToken() != null ? cached.getToken() : UUIDTools.getUuid();

        TokenDeviceVo tdv = new TokenDeviceVo();
        tdv.setDeviceNo(serialNumber);
        tdv.setToken(token);
        tdv.setParkId(park.getId());
        tdv.setParkCode(parkCode);
        // The vo's id is the channel's id, not the robot's; the fields that follow also come from
        // the channel, apart from the OEM type.
        tdv.setId(channel.getId());
        tdv.setInandoutCode(channel.getInandoutCode());
        tdv.setInandoutName(channel.getInandoutName());
        tdv.setInandoutType(channel.getInandoutType());
        tdv.setRegionId(channel.getRegionId());
        tdv.setOemType(robot.getOemType());
        tdv.setMaster(true);
        // Writing the device entry first and then the park-code plus channel-code mapping lets
        // lookups by serial number or by channel reach this robot.
        cacheHandle.setRobotDeviceInfo(serialNumber, tdv);
        cacheHandle.setChannelRobot(parkCode, channel.getInandoutCode(), serialNumber);

        ParkConnectedDeviceVo connected = new ParkConnectedDeviceVo();
        connected.setDeviceNo(serialNumber);
        connected.setId(channel.getId());
        connected.setInandoutCode(channel.getInandoutCode());
        connected.setInandoutType(channel.getInandoutType());
        connected.setRegionId(channel.getRegionId());
        connected.setMaster(true);
        // Each successful authentication adds a new connected entry for this serial number with
        // the same channel fields as the token entry.
        cacheHandle.addParkRobotConnectList(parkCode, connected);
        log.info("[机器人认证] 成功, parkCode[{}], channel[{}], serialNumber[{}]", parkCode, channel.getInandoutCode(), serialNumber);

        RegisterDeviceResponse data = new RegisterDeviceResponse();
        data.setToken(token);
        // cloudTime is the current Unix timestamp from DateTools, and enexType is the channel's
        // inandoutType.
        data.setCloudTime(DateTools.unixTimestamp());
        data.setParkCode(parkCode);
        data.setEnexType(channel.getInandoutType());
        P2rBaseResponse response = P2rBaseResponse.success(request);
        response.setData(data);
        return response;
    }
}
