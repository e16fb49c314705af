/*
 * Declares the capture commands for a park device channel: a synchronous capture carrying a
 * SoftTriggerRequest, an asynchronous one whose result arrives later as a p2c callback, and the
 * handler for that device response.
 */
package com.ellerix.park.service.down;

import com.ellerix.cloudcenter.domain.request.p2c.SoftTriggerRequest;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.common.domain.response.ObjectResponse;

public interface CaptureService {

    /**
     * 同步拍照
     */
    ObjectResponse<Void> execute(Long parkId, String deviceId,
                                 String channelId, String requestNo, SoftTriggerRequest request);

    /**
     * 异步拍照,然后等待p2c的回调信息
     */
    ObjectResponse<String> executeAsync(Long parkId, String deviceId, String channelId);

    /**
     * 处理设备拍照后的回应
     */
    void dealResponse(P2cBaseResponse<String> response, Long parkId, String deviceId,
                      String channelId);
}
