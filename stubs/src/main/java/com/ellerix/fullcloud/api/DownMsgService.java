package com.ellerix.fullcloud.api;

import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.domain.dto.full.RequestDTO;

/** Stand-in for the full-cloud MQTT gateway's down-message interface; the answer holds the message id. */
public interface DownMsgService {

    ObjectResponse<String> sendDownMessage(RequestDTO requestDTO, String serialNumber);

    ObjectResponse<String> sendDownMessage(RequestDTO requestDTO, String serialNumber, String messageId);
}
