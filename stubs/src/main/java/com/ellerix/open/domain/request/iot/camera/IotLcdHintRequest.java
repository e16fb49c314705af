package com.ellerix.open.domain.request.iot.camera;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the open service's IoT LCD show-and-say down message. */
@Data
public class IotLcdHintRequest implements Serializable {
    private String messageId;
}
