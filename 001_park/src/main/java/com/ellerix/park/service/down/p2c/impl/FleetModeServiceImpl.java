/*
 * Sends a fleet-mode command to one camera and, when the camera replies with success, records the
 * chosen mode for that camera's channel in a fleet-mode log. The send path validates the request,
 * resolves the camera from the device cache and the park from the park service, pushes the message
 * through the down handle, then reads the reply back from the cache by message id. Replies that
 * arrive later go through dealResponse to the shared down handle under the fleet-mode command
 * type.
 */
package com.ellerix.park.service.down.p2c.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.basics.domain.entity.device.FleetModeLog;
import com.ellerix.cloudcenter.api.NotifyService;
import com.ellerix.cloudcenter.api.park.FleetModeLogService;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.enumeration.P2cDownCmdEnum;
import com.ellerix.cloudcenter.domain.request.p2c.FleetModeRequest;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.validator.Validator;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.park.service.AbstractService;
import com.ellerix.park.service.down.Message;
import com.ellerix.park.service.down.p2c.ResponseService;
import com.ellerix.park.service.handle.P2cDownHandle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 端云车队模式下发：相机应答成功后记下通道的车队模式
 */
@Service("p2cFleetModeServiceImpl")
public class FleetModeServiceImpl extends AbstractService implements ResponseService<String>, NotifyService<FleetModeRequest> {

    private static final Logger log = LoggerFactory.getLogger(FleetModeServiceImpl.class);

    @Autowired
    private P2cDownHandle p2cDownHandle;
    @Autowired
    private ParkService parkService;
    @Autowired
    private CacheHandle cacheHandle;
    @Autowired
    private FleetModeLogService fleetModeLogService;

    /**
     * Checks run in order and stop at the first failure: invalid request, unknown device sn,
     * missing park, then a failed send. Each returns a failed response, and nothing is logged to
     * the fleet-mode table.
     */
    public ObjectResponse<Void> send(FleetModeRequest request, String sn, Long parkId) {
        if (!Validator.validate(request)) {
            return ObjectResponse.failed("400");
        }
        // The cached device supplies the channel code that keys the log row below, so a camera
        // missing from the cache cannot be configured.
        TokenDeviceVo tokenDeviceVo = cacheHandle.getDeviceInfo(sn);
        if (tokenDeviceVo == null) {
            return ObjectResponse.failed("3003");
        }
        ObjectResponse<Park> parkObjectResponse = parkService.findByParkId(parkId);
        if (!ObjectResponse.isSuccess(parkObjectResponse)) {
            return ObjectResponse.failed("404", "车场不存在");
        }
        Message<FleetModeRequest> message = new Message<>(parkId, P2cDownCmdEnum.车队模式下发.getCmdType(), request);
        String messageId = p2cDownHandle.send(parkObjectResponse.getData().getParkCode(), sn, message);
        // A null message id means nothing was sent, and no reply lookup is attempted.
        if (messageId == null) {
            return ObjectResponse.failed("3005");
        }
        // Reads the camera's reply stored under this message id, passing 4000L. A null result is
        // reported with the same code as a failed send.
        ObjectResponse<String> responseObj = cacheHandle.getResponseFromRedis(messageId, 4000L);
        log.info("[端云-车队模式] 相机[{}]响应结果:{}", sn, responseObj);
        if (responseObj == null) {
            return ObjectResponse.failed("3005");
        }
        // The log is written only on a successful reply, so a rejected command leaves the
        // previously recorded mode in place.
        if (ObjectResponse.isSuccess(responseObj)) {
            // Keeps one live row per park and channel. The first non-deleted match is updated in
            // place; otherwise a new row is added. Either way the row gets the request's enable
            // value as its type and the message id that set it.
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
        }
        // The camera's reply is passed back to the caller whether it succeeded or failed.
        return ObjectResponse.instance(responseObj);
    }

    @Override
    public void dealResponse(P2cBaseResponse<String> p2cBaseResponse, Long parkId, String parkCode, String sn) {
        p2cDownHandle.dealResponse(p2cBaseResponse, parkId, P2cDownCmdEnum.车队模式下发.getCmdType());
    }
}
