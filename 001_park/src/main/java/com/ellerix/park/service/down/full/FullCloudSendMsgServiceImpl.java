/*
 * Each public entry point only builds a list of camera serial numbers and hands it to send().
 * send() wraps the first payload in a Message carrying the request's park, service, task and
 * record ids. It stores the target list through CacheHandle before dispatching. It then calls
 * retSendDevice for each camera whose FullCloudDownHandle send returned null.
 */
package com.ellerix.park.service.down.full;

import com.ellerix.basics.constants.TextConstant;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.vo.p2c.ParkConnectedDeviceVo;
import com.ellerix.common.domain.SendRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.park.service.down.Message;
import com.ellerix.park.service.handle.FullCloudDownHandle;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Sends a business record to a park's connected full-cloud (纯云) cameras: the whole park, all but
 * the master exits, a listed set or one channel. Of several payloads the first is sent and the
 * second follows once the camera has answered the first. The cameras sent to are kept for the send
 * record, so that the task centre hears of it once all of them have answered.
 */
@Service
public class FullCloudSendMsgServiceImpl {

    private static final Logger log = LoggerFactory.getLogger(FullCloudSendMsgServiceImpl.class);

    @Autowired
    private FullCloudDownHandle downHandle;
    @Autowired
    private CacheHandle cacheHandle;
    @Autowired
    private ParkService parkService;

    @SafeVarargs
    public final <T, R> ObjectResponse<R> send2Park(SendRequest sendRequest, String parkCode, T... payloads) {
        // Every connected device of the park in the cache; an empty list makes send() return the
        // 410 failure.
        List<String> serialNumbers = cacheHandle.getParkConnectList(parkCode).stream()
                .map(ParkConnectedDeviceVo::getDeviceNo).collect(Collectors.toList());
        return send(sendRequest, parkCode, serialNumbers, payloads);
    }

    @SafeVarargs
    public final <T, R> ObjectResponse<R> send2ExcludeMasterExit(SendRequest sendRequest, String parkCode, T... payloads) {
        ObjectResponse<List<ParkInoutdevice>> channelResponse = parkService.getAllChannel(sendRequest.getParkId());
        ObjectResponse.notError(channelResponse);
        // A lane is excluded when isMaster is 1 and inandoutType is 2; cameras are matched by
        // inandoutCode, so those on other lanes still receive the payload.
        Set<String> masterExits = channelResponse.getData().stream()
                .filter(channel -> Integer.valueOf(1).equals(channel.getIsMaster())
                        && Integer.valueOf(2).equals(channel.getInandoutType()))
                .map(ParkInoutdevice::getInandoutCode)
                .collect(Collectors.toSet());
        List<String> serialNumbers = cacheHandle.getParkConnectList(parkCode).stream()
                .filter(vo -> !masterExits.contains(vo.getInandoutCode()))
                .map(ParkConnectedDeviceVo::getDeviceNo).collect(Collectors.toList());
        return send(sendRequest, parkCode, serialNumbers, payloads);
    }

    /**
     * @param serialNumbers 设备序列号，以";"分隔
     */
    @SafeVarargs
    public final <T, R> ObjectResponse<R> send2Devices(String serialNumbers, SendRequest sendRequest, String parkCode, T... payloads) {
        // Null becomes an empty string, and blank pieces and repeats are dropped: "A;;B;A" gives
        // [A, B], and a null or blank argument leads to the no-camera failure.
        List<String> list = Arrays.stream(StringUtils.defaultString(serialNumbers).split(";"))
                .filter(StringUtils::isNotBlank).distinct().collect(Collectors.toList());
        return send(sendRequest, parkCode, list, payloads);
    }

    @SafeVarargs
    public final <T, R> ObjectResponse<R> send2Channel(SendRequest sendRequest, String parkCode, String channelCode, T... payloads) {
        List<String> serialNumbers = cacheHandle.getConnectedList(parkCode, channelCode).stream()
                .map(ParkConnectedDeviceVo::getDeviceNo).collect(Collectors.toList());
        return send(sendRequest, parkCode, serialNumbers, payloads);
    }

    private <T, R> ObjectResponse<R> send(SendRequest sendRequest, String parkCode, List<String> serialNumbers, T[] payloads) {
        // Checked first, so an empty target list neither writes a send record nor builds a
        // message.
        if (serialNumbers.isEmpty()) {
            log.info("<纯云下发> 车场无在线相机，parkCode[{}]，参数[{}]", parkCode, sendRequest);
            return ObjectResponse.failed("410", TextConstant.getDefaultMessage("3", "相机未连接"));
        }
        // At least one payload is required; with none, payloads[0] throws
        // ArrayIndexOutOfBoundsException.
        Message<T> message = new Message<>(sendRequest.getParkId(), sendRequest.getServiceType(), payloads[0]);
        message.setServiceId(sendRequest.getServiceId());
        message.setTaskId(sendRequest.getTaskId());
        message.setRecordId(sendRequest.getRecordId());
        // Only the second payload is carried as nextPayLoad; any further ones are ignored.
        if (payloads.length > 1) {
            message.setNextPayLoad(payloads[1]);
        }
        // Every serial gets a trailing ";", so [A, B] is stored as "A;B;", the same separator
        // send2Devices splits on.
        String devices = serialNumbers.stream().map(sn -> sn + ";").collect(Collectors.joining());
        // Stored before any dispatch, so the record already exists when the first camera answers.
        cacheHandle.setSendDevices(sendRequest, devices);
        int sent = 0;
        for (String serialNumber : serialNumbers) {
            // A null result counts as not sent, and that camera is passed to retSendDevice with
            // the request.
            if (downHandle.send(parkCode, serialNumber, message, sendRequest.getTopic()) != null) {
                sent++;
            } else {
                cacheHandle.retSendDevice(sendRequest, serialNumber);
            }
        }
        log.info("<纯云下发> parkCode[{}]，相机[{}]，成功[{}]台", parkCode, devices, sent);
        // Partial delivery still succeeds: with three cameras and one sent, the result is success;
        // only zero sends gives the 410 failure.
        if (sent == 0) {
            return ObjectResponse.failed("410", TextConstant.getDefaultMessage("3", "下发失败"));
        }
        return ObjectResponse.success();
    }
}
