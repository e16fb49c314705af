package com.ellerix.park.service.handle.showsay;

import com.ellerix.common.domain.response.ObjectResponse;

/**
 * Shows a text and says a voice on the display of a lane device.
 */
public interface DownShowSayHandle {

    ObjectResponse<?> fixShowSayExec(Long parkId, String parkCode, Number channelId, String plateNum, String show,
                                     String say, String extendShow, String serialNumber, boolean wait);
}
