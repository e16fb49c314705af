package com.ellerix.open.domain.request.iot.camera;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the open service's IoT free space down message. */
@Data
public class IotFreeSpaceRequest implements Serializable {
    private String messageId;
}
