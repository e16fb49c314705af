package com.ellerix.open.domain.request.iot.camera;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the open service's IoT list clear down message. */
@Data
public class IotClearListRequest implements Serializable {
    private String messageId;
    private String clearId;
}
