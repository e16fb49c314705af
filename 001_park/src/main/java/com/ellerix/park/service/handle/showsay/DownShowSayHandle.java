package com.ellerix.park.service.handle.showsay;

import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.service.flow.p2c.FlowCondition;

import java.util.Map;

/**
 * Shows a text and says a voice on the display of a lane device.
 */
public interface DownShowSayHandle {

    /**
     * show and say are sent exactly as given, with no variable replacement. channelId may be null.
     */
    ObjectResponse<?> fixShowSayExec(Long parkId, String parkCode, Number channelId, String plateNum, String show,
                                     String say, String extendShow, String serialNumber, boolean wait);

    /**
     * Builds the lane's show and say text of a flow result (enexType 1 enter, 2 exit) and sends it.
     */
    ObjectResponse<?> showSayExec(Long parkId, String parkCode, Long channelId, String plateNum, Integer type,
                                  FlowCondition.ResultCode resultCode, Map<String, Object> para, String serialNumber,
                                  int enexType, String channelCode, boolean wait);

    /**
     * Without a flow result: a released car, shown with the lane's enter or exit template.
     */
    default ObjectResponse<?> showSayExec(Long parkId, String parkCode, Long channelId, String plateNum, Integer type,
                                          Map<String, Object> para, String serialNumber, int enexType, String channelCode,
                                          boolean wait) {
        // Any enexType other than 1 is treated as exit, and the car is taken as released: an
        // allowed temporary car on enter, or no fee on exit.
        FlowCondition.ResultCode resultCode = enexType == 1 ? FlowCondition.ResultCode.有牌车允许临时车进入
                : FlowCondition.ResultCode.无需缴费;
        return showSayExec(parkId, parkCode, channelId, plateNum, type, resultCode, para, serialNumber, enexType,
                channelCode, wait);
    }
}
