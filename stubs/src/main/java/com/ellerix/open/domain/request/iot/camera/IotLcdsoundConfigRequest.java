package com.ellerix.open.domain.request.iot.camera;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the open service's IoT LCD sound config down message. */
@Data
public class IotLcdsoundConfigRequest implements Serializable {
    private String messageId;
}
