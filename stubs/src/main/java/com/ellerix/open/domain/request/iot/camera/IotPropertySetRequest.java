package com.ellerix.open.domain.request.iot.camera;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the open service's IoT property set down message. */
@Data
public class IotPropertySetRequest implements Serializable {
    private String messageId;
}
