/*
 * Sends a HintRequest to a park device channel, either through execute, which wraps the outcome in
 * ObjectResponse, or through showAndSay, used for card taking, which returns a String.
 */
package com.ellerix.park.service.down;

import com.ellerix.cloudcenter.domain.request.p2c.HintRequest;
import com.ellerix.common.domain.response.ObjectResponse;

public interface ExHintService {

    ObjectResponse<Void> execute(Long parkId, String deviceId, String channelId,
                                 HintRequest request);

    /**
     * 取卡展示
     */
    String showAndSay(Long parkId, String deviceId, String channelId,
                      HintRequest hintContent);
}
