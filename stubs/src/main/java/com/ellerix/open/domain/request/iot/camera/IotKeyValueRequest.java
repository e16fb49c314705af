package com.ellerix.open.domain.request.iot.camera;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the open service's IoT remote-control key map down message. */
@Data
public class IotKeyValueRequest implements Serializable {
    private String messageId;
}
