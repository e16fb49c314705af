package com.ellerix.open.domain.request.iot.camera;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the open service's IoT LED sound config down message. */
@Data
public class IotLedsoundConfigRequest implements Serializable {
    private String messageId;
}
