/*
 * Declares remote gate operations for a device channel. The execute overloads return
 * ObjectResponse, the open overloads issue the gate-open command and return a String, and
 * secondOpen takes a full RemoteSwitchRequest. The overloads differ by whether parkId,
 * producerBizCode, ExtraInfo, or a duration and plate are passed.
 */
package com.ellerix.park.service.down;

import com.ellerix.cloudcenter.domain.request.p2c.RemoteSwitchRequest;
import com.ellerix.cloudcenter.domain.response.p2c.RemoteSwitchResponse;
import com.ellerix.common.domain.response.ObjectResponse;

public interface RemoteOperaService {

    ObjectResponse<RemoteSwitchResponse> secondOpen(RemoteSwitchRequest switchRequest,
                                                    Long parkId, String deviceId, String channelId);

    ObjectResponse<Void> execute(Integer type, String deviceId, String channelId,
                                 String requestNo, String producerBizCode, RemoteSwitchRequest.ExtraInfo extraInfo);

    /**
     * 远程开闸的指令下发
     */
    String open(Integer type, Long parkId, String deviceId, String channelId,
                String requestNo);

    /**
     * This RemoteSwitchResponse overload differs from the next one only in leaving out parkId.
     */
    ObjectResponse<RemoteSwitchResponse> execute(Integer type, String deviceId, String channelId,
                                                 String requestNo);

    ObjectResponse<RemoteSwitchResponse> execute(Integer type, Long parkId, String deviceId,
                                                 String channelId, String requestNo);

    String open(Integer type, Long parkId, String deviceId, String channelId,
                String requestNo, String producerBizCode);

    /**
     * 远程开闸
     */
    String open(Integer type, Long parkId, String deviceId, String channelId, String
            requestNo, Integer duration, String plate);
}
