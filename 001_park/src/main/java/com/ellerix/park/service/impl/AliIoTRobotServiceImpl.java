/*
 * Entry point for robot and other IoT control devices on the P2R protocol: event reports and
 * replies, online/offline status, and device property queries. eventReport routes by cmd. Replies
 * ending in "_resp" go to P2rMsgHandle, the device-auth cmd goes straight to the auth service, and
 * every other cmd must pass field validation and a token match against cached robot info before a
 * per-cmd handler runs. Parks listed in a Redis value get their handler from a separate PNC
 * lookup.
 */
package com.ellerix.park.service.impl;

import cn.hutool.core.util.StrUtil;

import com.ellerix.cloudcenter.api.aiot.AliIoTRobotService;
import com.ellerix.cloudcenter.api.park.ParkDeviceService;
import com.ellerix.cloudcenter.domain.enumeration.CodeEnum;
import com.ellerix.cloudcenter.domain.enumeration.P2rCmdEnum;
import com.ellerix.cloudcenter.domain.request.p2c.P2rBaseRequest;
import com.ellerix.cloudcenter.domain.response.p2c.P2rBaseResponse;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.common.utils.JsonUtils;
import com.ellerix.common.validator.Validator;
import com.ellerix.open.api.AliIotRpcRobotDownService;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.park.service.factory.SendServiceFactory;
import com.ellerix.park.service.handle.P2rMsgHandle;
import com.ellerix.park.service.report.p2r.IRobotEventService;
import com.ellerix.park.service.report.p2r.impl.AuthDeviceServiceImpl;
import com.ellerix.third.utils.RedisUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 機器人/管控等IOT類設備遠端呼叫
 */
@Service
public class AliIoTRobotServiceImpl implements AliIoTRobotService {

    private static final Logger log = LoggerFactory.getLogger(AliIoTRobotServiceImpl.class);

    @Autowired
    private CacheHandle cacheHandle;

    @Autowired
    private P2rMsgHandle p2rDownHandle;

    @Autowired
    private AuthDeviceServiceImpl authDeviceService;

    @Autowired
    private AliIotRpcRobotDownService aliIotRpcRobotDownService;

    @Autowired
    private RedisUtils redisUtils;

    @Autowired
    private ParkDeviceService parkDeviceService;

    /**
     * IOT事件上報
     *
     * @param args 上报参数
     */
    @Override
    public String eventReport(String args, String cmd, String serialNumber) {
        log.info("[IOT机器人] 收到cmd[{}], serialNumber[{}], 参数[{}]", cmd, serialNumber, args);

        if (StrUtil.isBlank(cmd)) {
            throw new ResponseBodyException("404", "机器人上报事件标识符cmd不能为空");
        }

        // 下行返回消息
        if (cmd.endsWith("_resp")) {
            P2rBaseResponse p2rBaseResponse = JsonUtils.parseObject(args, P2rBaseResponse.class);
            if (Validator.validate(p2rBaseResponse)) {
                // 解析具体业务返回
                p2rDownHandle.dealResponse(p2rBaseResponse, cmd, serialNumber);
                return "200";
            } else {
                return "400";
            }
        }

        // 特殊处理设备认证
        if (P2rCmdEnum.设备认证.getCmd().equals(cmd)) {
            P2rBaseResponse p2rBaseResponse = authDeviceService.executeEvent(args, serialNumber);
            return JsonUtils.toString(p2rBaseResponse);
        }

        // 基础参数校验
        P2rBaseRequest p2rBaseRequest = JsonUtils.parseObject(args, P2rBaseRequest.class);
        // A request that fails validation still gets a JSON reply with the missing-parameter code,
        // built from the parsed request.
        if (!Validator.validate(p2rBaseRequest)) {
            P2rBaseResponse p2rBaseResponse = P2rBaseResponse.instance(p2rBaseRequest, CodeEnum.缺失参数.getCode());
            return JsonUtils.toString(p2rBaseResponse);
        }

        // 机器人认证
        TokenDeviceVo tokenInfo = cacheHandle.getRobotDeviceInfo(serialNumber);
        // Device auth is routed before this check, so it is the only non-reply cmd that runs
        // without a matching token. A missing cache entry or a different token gets the
        // auth-failed code.
        if (tokenInfo == null || !tokenInfo.getToken().equals(p2rBaseRequest.getToken())) {
            P2rBaseResponse p2rBaseResponse = P2rBaseResponse.instance(p2rBaseRequest, CodeEnum.认证失败.getCode());
            return JsonUtils.toString(p2rBaseResponse);
        }

        // 根据cmd+sn找到具体处理类
        IRobotEventService robotEventService;
        // 特殊处理pnc第三方车场
        String parks = redisUtils.get("pnc:thirdpartydown:parks", String.class);
        // The Redis value is one string matched with contains against the device's park code. When
        // the key is absent, every park uses the normal P2R handler.
        if (parks != null && parks.contains(tokenInfo.getParkCode())) {
            robotEventService = (IRobotEventService) SendServiceFactory.getRobotPncBean(cmd);
        } else {
            robotEventService = SendServiceFactory.getP2rBean(cmd, IRobotEventService.class);
        }
        // 执行内部业务
        P2rBaseResponse p2rBaseResponse = robotEventService.executeEvent(p2rBaseRequest, cmd, tokenInfo);
        return JsonUtils.toString(p2rBaseResponse);
    }

    /**
     * IOT機器人狀態行為上報
     *
     * @param serialNumber {@link String} 設備序列號
     * @param eventTime    {@link Long} 時間戳
     * @param type         {@link Integer} 1-上線，3-下線
     */
    @Override
    public ObjectResponse deviceStatus(String serialNumber, Long eventTime, Integer type) {
        log.info("[机器人状态行为上报] serialNumber[{}], 状态为[{}]", serialNumber, type);

        // Converts eventTime to seconds, maps type 3 to status 2 and any other type to 1, and
        // passes 5 as the last argument. For example, eventTime 7000 with type 3 becomes (sn, 7,
        // 2, 5).
        return parkDeviceService.deviceStatusUpdate(serialNumber, eventTime / 1000, type == 3 ? 2 : 1, 5);
    }

    /**
     * 機器人設備設定查詢
     *
     * @param propertyName {@link String} 屬性名
     */
    @Override
    public ObjectResponse queryDevicePro(String propertyName) {
        // Passes the property name straight to the downlink RPC service and returns its response
        // unchanged.
        return aliIotRpcRobotDownService.queryDevicePro(propertyName);
    }
}
