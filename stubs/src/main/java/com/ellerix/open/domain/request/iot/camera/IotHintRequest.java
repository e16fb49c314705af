package com.ellerix.open.domain.request.iot.camera;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the open service's IoT LED show-and-say down message. */
@Data
public class IotHintRequest implements Serializable {
    private String messageId;
}
