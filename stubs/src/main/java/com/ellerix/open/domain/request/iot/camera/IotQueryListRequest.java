package com.ellerix.open.domain.request.iot.camera;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the open service's IoT list query down message. */
@Data
public class IotQueryListRequest implements Serializable {
    private String messageId;
}
