package com.ellerix.open.domain.request.iot.camera;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the open service's IoT firmware upgrade down message. */
@Data
public class IotUpgradeRequest implements Serializable {
    private String messageId;
}
