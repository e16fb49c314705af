package com.ellerix.open.domain.request.iot.camera;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the open service's IoT stored-value card down message. */
@Data
public class IotStoredCardRequest implements Serializable {
    private String messageId;
    private List<Object> bizContent;
}
