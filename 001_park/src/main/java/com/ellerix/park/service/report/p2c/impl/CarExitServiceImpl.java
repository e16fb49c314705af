/*
 * Handles a device-cloud camera's car exit report for one lane. The sequence matches the enter
 * service: token values go onto the request, then dual-camera preHandle, then a per-lane Redis
 * lock, then handleExit on this bean or on a third-party subclass chosen by park code, and finally
 * the lock is released. Unlike enter, the exit handler returns a full response with its own code.
 * The dual-camera afterHandle step runs only when that response succeeded and carries data.
 */
package com.ellerix.park.service.report.p2c.impl;

import com.ellerix.basics.domain.entity.device.ParkDevice;
import com.ellerix.basics.utils.Spring;
import com.ellerix.cloudcenter.api.park.ParkDeviceService;
import com.ellerix.cloudcenter.domain.enumeration.CodeEnum;
import com.ellerix.cloudcenter.domain.request.CarExitRequest;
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
import com.ellerix.park.service.report.p2c.impl.exit.CarExitHandler;
import com.ellerix.third.utils.RedisUtils;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

/**
 * 端云相机出场上报（car_exit）：按通道加锁，双摄通道先做主从合并，处理后保存出场记录
 */
@Primary
@Service("p2cCarExitServiceImpl")
public class CarExitServiceImpl extends AbstractService implements CallService<CarExitRequest, CarEnexResponse> {

    private static final Logger log = LoggerFactory.getLogger(CarExitServiceImpl.class);

    /**
     * The key has the form camera:report:exit:{parkCode}_{laneCode}, which is separate from the
     * enter lock on the same lane.
     */
    private static final String REDIS_KEY_LOCK_PREFIX = "camera:report:exit:";
    private static final long REDIS_KEY_LOCK_TIMEOUT = 10000L;

    @Autowired
    private CarExitHandler carExitHandler;
    @Autowired
    private DualCameraServiceImpl dualCameraService;
    @Autowired
    private ParkDeviceService parkDeviceService;
    @Autowired
    private RedisUtils redisUtils;
    @Autowired
    private ThirdParkDeviceProperties thirdParkDeviceProperties;

    @Override
    public P2cBaseResponse<CarEnexResponse> execute(TokenDeviceVo deviceToken, P2cBaseRequest<CarExitRequest> baseRequest) {
        CarExitRequest exitRequest = baseRequest.getBizContent();
        verifyParams(exitRequest);
        Long parkId = deviceToken.getParkId();
        String parkCode = deviceToken.getParkCode();
        String channelCode = deviceToken.getInandoutCode();
        // The park and lane on the request always come from the token, not from the reported body.
        fillChannel(exitRequest, deviceToken);

        boolean dualCamera = isDualCamera(deviceToken.getDeviceNo());
        DualCameraServiceImpl.ResultCode dualResult = null;
        if (dualCamera) {
            try {
                // Event type 2 marks an exit for the dual-camera merge. An error from preHandle is
                // returned with its code parsed as an int, before any lock is taken.
                dualResult = dualCameraService.preHandle(baseRequest, parkId, parkCode, deviceToken.getDeviceNo(), channelCode, 2,
                        deviceToken.isMaster());
            } catch (ResponseBodyException e) {
                return P2cBaseResponse.instance(baseRequest, Integer.parseInt(e.getErrCode()), e.getMessage());
            }
            // The request's current content is refilled, since it may not be the object read into
            // exitRequest.
            fillChannel(baseRequest.getBizContent(), deviceToken);
        }

        String lockKey = REDIS_KEY_LOCK_PREFIX + parkCode + "_" + channelCode;
        // A second report on the lane while the first holds the lock gets the duplicate code and
        // the text "正在处理中", and nothing is processed.
        if (!redisUtils.tryLock(lockKey, String.valueOf(baseRequest.getMessageId()), REDIS_KEY_LOCK_TIMEOUT)) {
            log.info("[端云-出场事件] 通道正在处理, parkCode[{}], channel[{}], 车牌[{}]", parkCode, channelCode, exitRequest.getPlateNum());
            return P2cBaseResponse.instance(baseRequest, CodeEnum.请求重复.getCode(), "正在处理中");
        }
        try {
            // The lock key is passed in so an overriding handler gets it.
            P2cBaseResponse<CarEnexResponse> response = exitHandler(parkCode).handleExit(deviceToken, baseRequest, lockKey);
            // A failed or empty exit response goes back as it is, without the dual-camera
            // follow-up.
            if (dualCamera && CodeEnum.成功.getCode().equals(response.getCode()) && response.getData() != null) {
                response = dualCameraService.afterHandle(response, parkId, parkCode, channelCode, 2, baseRequest, dualResult);
            }
            return response;
        } finally {
            // Releases the lock on both normal return and exception.
            redisUtils.releaseLock(lockKey);
        }
    }

    /**
     * 出场业务处理并保存出场记录
     */
    protected P2cBaseResponse<CarEnexResponse> handleExit(TokenDeviceVo deviceToken, P2cBaseRequest<CarExitRequest> baseRequest,
                                                          String lockKey) {
        // The handler's reply comes back unchanged, and the exit record is saved whatever its
        // code.
        P2cBaseResponse<CarEnexResponse> response = carExitHandler.execute(deviceToken, baseRequest);
        CarExitRequest exitRequest = baseRequest.getBizContent();
        if (response.getData() != null) {
            // The gate flag is copied onto the request only when the reply has data, so the saved
            // record reflects the reply's decision.
            exitRequest.setOpenFlag(response.getData().getOpenFlag());
        }
        carExitHandler.addExitRecord(exitRequest);
        return response;
    }

    /**
     * 车场关联了第三方时由名为third.{名称}.CarExitServiceImpl的处理类处理
     */
    private CarExitServiceImpl exitHandler(String parkCode) {
        // A blank or missing link entry keeps this bean. For example, the name "abc" selects the
        // bean third.abc.CarExitServiceImpl.
        String third = thirdParkDeviceProperties.getParkLink().get(parkCode);
        if (StringUtils.isBlank(third)) {
            return this;
        }
        try {
            return Spring.getBean("third." + third + ".CarExitServiceImpl");
        } catch (Exception e) {
            return this;
        }
    }

    private void fillChannel(CarExitRequest exitRequest, TokenDeviceVo deviceToken) {
        exitRequest.setParkId(deviceToken.getParkId());
        exitRequest.setParkCode(deviceToken.getParkCode());
        exitRequest.setInandoutCode(deviceToken.getInandoutCode());
        exitRequest.setInandoutName(deviceToken.getInandoutName());
    }

    private boolean isDualCamera(String serialNumber) {
        ObjectResponse<ParkDevice> deviceResp = parkDeviceService.getDeviceBySerialNumber(serialNumber);
        // Uses an equals check on Integer 1, so a null flag counts as single-camera and does not
        // throw.
        return ObjectResponse.isSuccess(deviceResp) && deviceResp.getData() != null
                && Integer.valueOf(1).equals(deviceResp.getData().getIsDualcamera());
    }
}
