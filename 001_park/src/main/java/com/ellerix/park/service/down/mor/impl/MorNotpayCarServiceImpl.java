/*
 * Sends a notpay_car mark to a lane-monitoring device and waits for its answer in the same call.
 * After checking the device is connected, it pushes a P2cBaseRequest with a new message ID through
 * P2cDownHandle under MorCacheHandle.DEVICE_PROFILE. It then reads the reply stored under
 * "RESP_MSG_" plus that ID, passing TIMEOUT as the wait limit. An offline device or a failed push
 * gives 3003, and no reply gives 3004.
 */
package com.ellerix.park.service.down.mor.impl;

import com.ellerix.cloudcenter.domain.request.mor.NotpayCarRequest;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.domain.request.P2cBaseRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.utils.UUIDTools;
import com.ellerix.park.service.handle.MorCacheHandle;
import com.ellerix.park.service.handle.P2cDownHandle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 车道监控（MOR）疑似跟车标记下发：经websocket代理的mor模块下发并等待设备答复，1为标记成功，0为非跟车
 */
@Service
public class MorNotpayCarServiceImpl {

    private static final Logger log = LoggerFactory.getLogger(MorNotpayCarServiceImpl.class);

    private static final String CMD = "notpay_car";
    private static final long TIMEOUT = 5000L;

    @Autowired
    private MorCacheHandle morCacheHandle;
    @Autowired
    private P2cDownHandle p2cDownHandle;

    public ObjectResponse<Integer> send(String serialNumber, String orderNum, Long parkId, NotpayCarRequest notpayCarRequest) {
        TokenDeviceVo deviceInfo = morCacheHandle.getDeviceInfo(serialNumber);
        if (deviceInfo == null) {
            log.info("<跟车标记下发> 设备未连接, parkId[{}], sn[{}], orderNum[{}]", parkId, serialNumber, orderNum);
            return ObjectResponse.failed("3003", "设备未连接");
        }
        P2cBaseRequest<NotpayCarRequest> request = new P2cBaseRequest<>();
        request.setMessageId(UUIDTools.getUuid());
        request.setCmd(CMD);
        request.setToken(deviceInfo.getToken());
        request.setBizContent(notpayCarRequest);
        if (!p2cDownHandle.pushAll(serialNumber, request, MorCacheHandle.DEVICE_PROFILE)) {
            return ObjectResponse.failed("3003", "下发失败");
        }
        // The key is built from this request's message ID, so each send reads only its own answer.
        Integer result = morCacheHandle.getDataFromRedis("RESP_MSG_" + request.getMessageId(), TIMEOUT, Integer.class);
        log.info("<跟车标记下发> parkId[{}], sn[{}], orderNum[{}], messageId[{}], 结果[{}]", parkId, serialNumber, orderNum,
                request.getMessageId(), result);
        // Only a null result counts as no response. Any answer, 0 included, is returned as a
        // success carrying that value.
        return result == null ? ObjectResponse.failed("3004", "设备未响应") : ObjectResponse.success(result);
    }
}
