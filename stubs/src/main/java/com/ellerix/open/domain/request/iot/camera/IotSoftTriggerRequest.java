package com.ellerix.open.domain.request.iot.camera;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the open service's IoT soft trigger down message. */
@Data
public class IotSoftTriggerRequest implements Serializable {
    private String messageId;
}
