package com.ellerix.open.domain.request.iot.camera;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the open service's IoT property get down message. */
@Data
public class IotPropertyGetRequest implements Serializable {
    private String messageId;
}
