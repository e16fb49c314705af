/*
 * Handles a device-cloud camera's car enter report for one lane. Park and lane come from the
 * device token and are copied onto the request. A dual-camera device first goes through
 * DualCameraServiceImpl.preHandle, and that result is handed to afterHandle once the enter has
 * been processed. Work on a lane runs one report at a time under a Redis lock keyed by park code
 * and lane code, and a report arriving while the lock is held gets a duplicate-request reply. The
 * enter logic in handleEnter runs on this bean, or on a third-party subclass bean chosen by park
 * code.
 */
package com.ellerix.park.service.report.p2c.impl;

import com.ellerix.basics.domain.entity.device.ParkDevice;
import com.ellerix.basics.utils.Spring;
import com.ellerix.cloudcenter.api.park.ParkDeviceService;
import com.ellerix.cloudcenter.domain.enumeration.CodeEnum;
import com.ellerix.cloudcenter.domain.request.CarEnterRequest;
import com.ellerix.cloudcenter.domain.response.p2c.CarEnexResponse;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.domain.request.P2cBaseRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.park.config.ThirdParkDeviceProperties;
import com.ellerix.park.service.AbstractService;
import com.ellerix.park.service.impl.DualCameraServiceImpl;
import com.ellerix.park.service.report.CallService;
import com.ellerix.park.service.report.p2c.impl.enter.CarEnterHandler;
import com.ellerix.third.utils.RedisUtils;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

/**
 * 端云相机入场上报（car_enter）：按通道加锁，双摄通道先做主从合并，处理后保存入场记录
 */
@Primary
@Service("p2cCarEnterServiceImpl")
public class CarEnterServiceImpl extends AbstractService implements CallService<CarEnterRequest, CarEnexResponse> {

    private static final Logger log = LoggerFactory.getLogger(CarEnterServiceImpl.class);

    /**
     * The lock key is this prefix plus park code, "_" and lane code, for example
     * camera:report:enter:P001_C01. The exit service uses its own prefix, so an enter and an exit
     * on the same lane do not block each other.
     */
    private static final String REDIS_KEY_LOCK_PREFIX = "camera:report:enter:";
    private static final long REDIS_KEY_LOCK_TIMEOUT = 10000L;

    @Autowired
    private CarEnterHandler carEnterHandler;
    @Autowired
    private DualCameraServiceImpl dualCameraService;
    @Autowired
    private ParkDeviceService parkDeviceService;
    @Autowired
    private RedisUtils redisUtils;
    @Autowired
    private ThirdParkDeviceProperties thirdParkDeviceProperties;

    @Override
    public P2cBaseResponse<CarEnexResponse> execute(TokenDeviceVo deviceToken, P2cBaseRequest<CarEnterRequest> baseRequest) {
        CarEnterRequest enterRequest = baseRequest.getBizContent();
        verifyParams(enterRequest);
        Long parkId = deviceToken.getParkId();
        String parkCode = deviceToken.getParkCode();
        String channelCode = deviceToken.getInandoutCode();
        // The park and lane on the request are overwritten from the token, so the body's own
        // values are never used.
        fillChannel(enterRequest, deviceToken);

        boolean dualCamera = isDualCamera(deviceToken.getDeviceNo());
        DualCameraServiceImpl.ResultCode dualResult = null;
        if (dualCamera) {
            try {
                // Event type 1 marks an enter for the dual-camera merge. An error from preHandle
                // becomes the reply, with its error code parsed as an int, and the lock is never
                // taken.
                dualResult = dualCameraService.preHandle(baseRequest, parkId, parkCode, deviceToken.getDeviceNo(), channelCode, 1,
                        deviceToken.isMaster());
            } catch (ResponseBodyException e) {
                return P2cBaseResponse.instance(baseRequest, Integer.parseInt(e.getErrCode()), e.getMessage());
            }
            // The request's content is read again instead of reusing enterRequest, so whatever
            // object the request holds after preHandle still gets the token's park and lane.
            fillChannel(baseRequest.getBizContent(), deviceToken);
        }

        String lockKey = REDIS_KEY_LOCK_PREFIX + parkCode + "_" + channelCode;
        // preHandle has already run before this point, so a dual-camera report can be merged and
        // still be turned away here as a duplicate. The message id is stored as the lock value.
        if (!redisUtils.tryLock(lockKey, String.valueOf(baseRequest.getMessageId()), REDIS_KEY_LOCK_TIMEOUT)) {
            log.info("[端云-入场事件] 通道正在处理, parkCode[{}], channel[{}], 车牌[{}]", parkCode, channelCode, enterRequest.getPlateNum());
            return P2cBaseResponse.instance(baseRequest, CodeEnum.请求重复.getCode(), "正在处理中");
        }
        try {
            // handleEnter is called on the bean chosen for the park, so a third-party subclass can
            // override it while locking and dual-camera steps stay here.
            CarEnexResponse carEnexResponse = enterHandler(parkCode).handleEnter(deviceToken, baseRequest);
            P2cBaseResponse<CarEnexResponse> response = P2cBaseResponse.success(baseRequest, carEnexResponse);
            if (dualCamera) {
                // The dualResult from preHandle is passed back, so both calls must see the same
                // report.
                response = dualCameraService.afterHandle(response, parkId, parkCode, channelCode, 1, baseRequest, dualResult);
            }
            return response;
        } finally {
            // Runs whether handling returns or throws, so a failing enter does not hold the lane.
            redisUtils.releaseLock(lockKey);
        }
    }

    /**
     * 入场业务处理并保存入场记录
     */
    protected CarEnexResponse handleEnter(TokenDeviceVo deviceToken, P2cBaseRequest<CarEnterRequest> baseRequest) {
        CarEnterRequest enterRequest = baseRequest.getBizContent();
        // An order number from the handler replaces the request's number, and a null one keeps it.
        // The gate decision is copied as well, so the record saved next matches the reply.
        CarEnexResponse carEnexResponse = carEnterHandler.execute(enterRequest, deviceToken.getDeviceNo(), deviceToken.getVersion());
        if (carEnexResponse.getOrderNum() != null) {
            enterRequest.setOrderNum(carEnexResponse.getOrderNum());
        }
        enterRequest.setOpenFlag(carEnexResponse.getOpenFlag());
        carEnterHandler.addEnterRecord(enterRequest);
        return carEnexResponse;
    }

    /**
     * 车场关联了第三方时由名为third.{名称}.CarEnterServiceImpl的处理类处理
     */
    private CarEnterServiceImpl enterHandler(String parkCode) {
        // The park link maps park code to a third-party name. With {"P001": "abc"}, park P001 uses
        // the bean named third.abc.CarEnterServiceImpl.
        String third = thirdParkDeviceProperties.getParkLink().get(parkCode);
        if (StringUtils.isBlank(third)) {
            return this;
        }
        try {
            return Spring.getBean("third." + third + ".CarEnterServiceImpl");
        } catch (Exception e) {
            return this;
        }
    }

    private void fillChannel(CarEnterRequest enterRequest, TokenDeviceVo deviceToken) {
        enterRequest.setParkId(deviceToken.getParkId());
        enterRequest.setParkCode(deviceToken.getParkCode());
        enterRequest.setInandoutCode(deviceToken.getInandoutCode());
        enterRequest.setInandoutName(deviceToken.getInandoutName());
    }

    private boolean isDualCamera(String serialNumber) {
        ObjectResponse<ParkDevice> deviceResp = parkDeviceService.getDeviceBySerialNumber(serialNumber);
        // Treated as dual-camera only when the lookup succeeds with a device whose flag is exactly
        // 1. A null or failed lookup, or any other flag value, means single-camera.
        return ObjectResponse.isSuccess(deviceResp) && deviceResp.getData() != null
                && Integer.valueOf(1).equals(deviceResp.getData().getIsDualcamera());
    }
}
