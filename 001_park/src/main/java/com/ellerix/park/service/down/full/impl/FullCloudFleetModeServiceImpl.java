/*
 * Sends a fleet mode setting to a gate device and, once the device confirms it, records the
 * setting for the device's channel and may then send a remote gate-open command. The send method
 * validates the request, reads the device from CacheHandle and the park from ParkService, and
 * pushes a Message through FullCloudDownHandle. It then waits on CacheHandle for the reply stored
 * under the returned message id. A confirmed reply adds or updates the FleetModeLog row for the
 * park and channel. When enable is 1, the gate-open result replaces the fleet mode response. The
 * dealResponse method hands device replies to the down handle under the fleet mode command type.
 */
package com.ellerix.park.service.down.full.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.basics.domain.entity.device.FleetModeLog;
import com.ellerix.cloudcenter.api.park.FleetModeLogService;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.enumeration.FullCloudDownCmdEnum;
import com.ellerix.cloudcenter.domain.request.p2c.FleetModeRequest;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.common.validator.Validator;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.domain.vo.full.GpIoOutVO;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.park.service.AbstractService;
import com.ellerix.park.service.down.Message;
import com.ellerix.park.service.down.p2c.DownService;
import com.ellerix.park.service.down.p2c.ResponseService;
import com.ellerix.park.service.handle.FullCloudDownHandle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @title: FullCloudFleetModeServiceImpl
 * @description: 车队模式下发
 */
@Service("fullCloudFleetModeServiceImpl")
public class FullCloudFleetModeServiceImpl extends AbstractService implements ResponseService<String>, DownService<FleetModeRequest, String> {

    private static final Logger log = LoggerFactory.getLogger(FullCloudFleetModeServiceImpl.class);

    @Autowired
    private FullCloudDownHandle downHandle;
    @Autowired
    private ParkService parkService;
    @Autowired
    private CacheHandle cacheHandle;
    @Autowired
    private FleetModeLogService fleetModeLogService;

    /**
     * Stops at the first failed check and returns code "400", "3003", "1000", "404" or "3005", in
     * that order; otherwise it returns the device reply or the gate-open outcome.
     */
    public ObjectResponse<Void> send(FleetModeRequest request, String sn, Long parkId) {
        if (!Validator.validate(request)) {
            return ObjectResponse.failed("400");
        }
        // 获取设备信息
        TokenDeviceVo tokenDeviceVo = cacheHandle.getDeviceInfo(sn);
        if (tokenDeviceVo == null) {
            return ObjectResponse.failed("3003");
        }
        // Only devices whose oemType converts to 1 continue; any other value stops here, before
        // any park lookup or send.
        if (NumberUtils.toPrimitive(tokenDeviceVo.getOemType()) != 1) {
            return ObjectResponse.failed("1000", "纯云模式臻实协议不支持车队模式");
        }

        // 获取车场信息
        ObjectResponse<Park> parkObjectResponse = parkService.findByParkId(parkId);
        if (!ObjectResponse.isSuccess(parkObjectResponse)) {
            return ObjectResponse.failed("404", "车场不存在");
        }
        Park park = parkObjectResponse.getData();

        // The message carries the park id and the fleet mode command type, and it is sent with the
        // park code from the lookup and the device sn.
        Message<FleetModeRequest> message = new Message<>(parkId, FullCloudDownCmdEnum.车队模式下发.getCmdType(), request);
        String messageId = downHandle.send(park.getParkCode(), sn, message);
        // A null message id means nothing was sent, so there is no reply to wait for.
        if (messageId == null) {
            // 下发失败
            return ObjectResponse.failed("3005");
        }
        log.info("[车队模式]下发成功");

        // 从redis拿结果
        ObjectResponse<String> responseObj = cacheHandle.getResponseFromRedis(messageId, 4000L);
        log.info("[车队模式]下发响应结果:{}", responseObj);
        if (ObjectResponse.isSuccess(responseObj)) {
            // Keeps one active log per park and channel: it looks for a non-deleted row matching
            // the park and the device's inandoutCode. If none exists it inserts one; otherwise it
            // overwrites the message id and type with this request's values.
            FleetModeLog fleetModeLog = fleetModeLogService.selectLimitOne(Wrappers.lambdaQuery(FleetModeLog.class)
                    .eq(FleetModeLog::getParkId, parkId).eq(FleetModeLog::getChannelCode, tokenDeviceVo.getInandoutCode()).eq(FleetModeLog::getDeleted, false));
            if (fleetModeLog == null) {
                fleetModeLogService.addFleetModeLog(FleetModeLog.builder().parkId(parkId)
                        .channelCode(tokenDeviceVo.getInandoutCode()).messageId(messageId)
                        .type(request.getEnable()).deleted(false).build());
            } else {
                fleetModeLog.setMessageId(messageId);
                fleetModeLog.setType(request.getEnable());
                fleetModeLogService.modifyFleetModeLog(fleetModeLog);
            }

            // 开闸
            if (request.getEnable() == 1 && NumberUtils.toPrimitive(tokenDeviceVo.getOemType()) == 1) {
                return forceOpenBrake(park, sn, request);
            }
        }
        // Reached on a failed reply, or on a successful one when enable is not 1; the String reply
        // is rewrapped as the Void response.
        return ObjectResponse.instance(responseObj);
    }

    /**
     * 远程开关闸
     */
    private ObjectResponse<Void> forceOpenBrake(Park park, String sn, FleetModeRequest request) {
        // 远程开闸指令参数
        GpIoOutVO vo = new GpIoOutVO();
        vo.setIo(0);
        vo.setValue(2);
        vo.setDelay(1000);

        Message<GpIoOutVO> message = new Message<>(park.getId(), FullCloudDownCmdEnum.远程开关闸.getCmdType(), vo);
        String messageId = downHandle.send(park.getParkCode(), sn, message);
        if (messageId == null) {
            // 下发失败
            return ObjectResponse.failed("3005", "[车队模式]下发成功，但开闸失败，请手动开闸");
        }
        log.info("[远程开关闸]下发成功");

        // 从redis拿结果
        ObjectResponse<String> responseObj = cacheHandle.getResponseFromRedis(messageId, 4000L);
        log.info("[远程开关闸]下发响应结果:{}", responseObj);
        if (!ObjectResponse.isSuccess(responseObj)) {
            return ObjectResponse.failed("3005", "[车队模式]下发成功，但开闸失败，请手动开闸");
        }
        return ObjectResponse.success();
    }

    @Override
    public void dealResponse(P2cBaseResponse<String> p2cBaseResponse, Long parkId, String parkCode, String sn) {
        downHandle.dealResponse(p2cBaseResponse, parkId, FullCloudDownCmdEnum.车队模式下发.getCmdType());
    }

}
