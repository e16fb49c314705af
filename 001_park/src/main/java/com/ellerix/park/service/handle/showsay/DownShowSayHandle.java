package com.ellerix.park.service.handle.showsay;

import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.service.flow.p2c.FlowCondition;

import java.util.Map;

/**
 * Shows a text and says a voice on the display of a lane device.
 */
public interface DownShowSayHandle {

    ObjectResponse<?> fixShowSayExec(Long parkId, String parkCode, Number channelId, String plateNum, String show,
                                     String say, String extendShow, String serialNumber, boolean wait);

    /**
     * Builds the lane's show and say text of a flow result (enexType 1 enter, 2 exit) and sends it.
     */
    ObjectResponse<?> showSayExec(Long parkId, String parkCode, Long channelId, String plateNum, Integer type,
                                  FlowCondition.ResultCode resultCode, Map<String, Object> para, String serialNumber,
                                  int enexType, String channelCode, boolean wait);
}
