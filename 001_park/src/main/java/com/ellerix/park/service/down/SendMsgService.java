/*
 * Declares the ways a SendRequest tagged with a msgType is pushed to park devices, with the
 * targets passed as varargs ids. Each method picks a different target set, such as every
 * plate-recognition channel, master channels, entrances, exits, a region's sub-channels, or the
 * exits other than a given one.
 */
package com.ellerix.park.service.down;

import com.ellerix.common.domain.SendRequest;
import com.ellerix.common.domain.response.ObjectResponse;

/**
 * T is the id type of the varargs targets. R is inferred at each call site, so the caller chooses
 * what ObjectResponse carries.
 */
public interface SendMsgService {

    /**
     * 发给车牌识别的所有通道
     */
    <T, R> ObjectResponse<R> send2Park(SendRequest sendRequest, String msgType, T... deviceId);

    /**
     * 发送给主通道
     */
    <T, R> ObjectResponse<R> send2MasterChannel(SendRequest sendRequest, String msgType, T... deviceId);

    <T, R> ObjectResponse<R> send2Exit(SendRequest sendRequest, String msgType, T... deviceId);

    <T, R> ObjectResponse<R> send2Enter(SendRequest sendRequest, String msgType, T... deviceId);

    <T, R> ObjectResponse<R> send2ParkOtherExit(String parkId, SendRequest sendRequest, String msgType, T... deviceId);

    <T, R> ObjectResponse<R> send2Devices(String parkId, SendRequest sendRequest, String msgType, T... deviceId);

    <T, R> ObjectResponse<R> send2Channel(SendRequest sendRequest, String msgType, String deviceId, T... channelId);

    <T, R> ObjectResponse<R> send2MasterExit(SendRequest sendRequest, String msgType, T... deviceId);

    <T, R> ObjectResponse<R> send2OtherMasterExit(String exitId, SendRequest sendRequest, String msgType,
                                                  T... deviceId);

    <T, R> ObjectResponse<R> send2RegionSubChannel(SendRequest sendRequest, String msgType, Long regionId,
                                                   T... channelId);

    <T, R> ObjectResponse<R> send2ExcludeMasterExit(SendRequest sendRequest, String msgType, T... deviceId);
}
