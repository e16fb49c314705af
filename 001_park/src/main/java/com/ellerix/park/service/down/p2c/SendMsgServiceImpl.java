/*
 * The three public methods each pick a list of connected cameras from CacheHandle and share send.
 * send records those cameras through CacheHandle, pushes the same Message to each one through
 * P2cDownHandle, and passes each failed camera to retSendDevice. The result is success if at least
 * one push went out; an empty list or all pushes failing give code 410.
 */
package com.ellerix.park.service.down.p2c;

import com.ellerix.basics.constants.TextConstant;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.vo.p2c.ParkConnectedDeviceVo;
import com.ellerix.common.domain.SendRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.park.service.down.Message;
import com.ellerix.park.service.handle.P2cDownHandle;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Sends a business record to a park's connected cameras (端云): the whole park, its master
 * channels or one channel. The cameras sent to are kept for the send record, so that the task
 * centre hears of it once all of them have answered.
 */
@Service
public class SendMsgServiceImpl {

    private static final Logger log = LoggerFactory.getLogger(SendMsgServiceImpl.class);

    @Autowired
    private P2cDownHandle p2cDownHandle;
    @Autowired
    private CacheHandle cacheHandle;
    @Autowired
    private ParkService parkService;

    public <T, R> ObjectResponse<R> send2Park(SendRequest sendRequest, String parkCode, T payload) {
        return send(sendRequest, parkCode, cacheHandle.getParkConnectList(parkCode), payload);
    }

    public <T, R> ObjectResponse<R> send2MasterChannel(SendRequest sendRequest, String parkCode, T payload) {
        ObjectResponse<List<ParkInoutdevice>> channelResponse = parkService.getAllChannel(sendRequest.getParkId());
        ObjectResponse.notError(channelResponse);
        // isMaster is compared with Integer 1 through equals, so a null value counts as not
        // master.
        Set<String> masterCodes = channelResponse.getData().stream()
                .filter(channel -> Integer.valueOf(1).equals(channel.getIsMaster()))
                .map(ParkInoutdevice::getInandoutCode)
                .collect(Collectors.toSet());
        List<ParkConnectedDeviceVo> devices = cacheHandle.getParkConnectList(parkCode).stream()
                .filter(vo -> masterCodes.contains(vo.getInandoutCode()))
                .collect(Collectors.toList());
        return send(sendRequest, parkCode, devices, payload);
    }

    public <T, R> ObjectResponse<R> send2Channel(SendRequest sendRequest, String parkCode, String channelCode, T payload) {
        return send(sendRequest, parkCode, cacheHandle.getConnectedList(parkCode, channelCode), payload);
    }

    private <T, R> ObjectResponse<R> send(SendRequest sendRequest, String parkCode,
                                          List<ParkConnectedDeviceVo> devices, T payload) {
        // An empty list, e.g. a park with no online camera, fails before anything is recorded.
        if (devices.isEmpty()) {
            log.info("<端云下发> 车场无在线相机，parkCode[{}]，参数[{}]", parkCode, sendRequest);
            return ObjectResponse.failed("410", TextConstant.getDefaultMessage("1", "相机未连接"));
        }
        // One Message is built and reused, so every camera gets the same service, task and record
        // IDs.
        Message<T> message = new Message<>(sendRequest.getParkId(), sendRequest.getServiceType(), payload);
        message.setServiceId(sendRequest.getServiceId());
        message.setTaskId(sendRequest.getTaskId());
        message.setRecordId(sendRequest.getRecordId());

        // Each device number gets a trailing ';'; e.g. A and B give "A;B;".
        String serialNumbers = devices.stream().map(vo -> vo.getDeviceNo() + ";").collect(Collectors.joining());
        // The whole list is recorded before any push, and each camera whose push fails is then
        // passed to retSendDevice.
        cacheHandle.setSendDevices(sendRequest, serialNumbers);
        int sent = 0;
        for (ParkConnectedDeviceVo vo : devices) {
            // A null message ID from p2cDownHandle.send counts as a failed push.
            if (p2cDownHandle.send(parkCode, vo.getDeviceNo(), message, sendRequest.getTopic()) != null) {
                sent++;
            } else {
                cacheHandle.retSendDevice(sendRequest, vo.getDeviceNo());
            }
        }
        log.info("<端云下发> parkCode[{}]，相机[{}]，成功[{}]台", parkCode, serialNumbers, sent);
        // Partial success counts as success; e.g. three cameras with one push out still return
        // success.
        if (sent == 0) {
            return ObjectResponse.failed("410", TextConstant.getDefaultMessage("1", "下发失败"));
        }
        return ObjectResponse.success();
    }
}
