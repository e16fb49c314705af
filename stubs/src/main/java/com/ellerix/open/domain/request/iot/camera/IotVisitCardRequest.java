package com.ellerix.open.domain.request.iot.camera;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the open service's IoT visitor car down message. */
@Data
public class IotVisitCardRequest implements Serializable {
    private String messageId;
    private List<Object> bizContent;
}
