package com.ellerix.open.domain.request.iot.camera;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the open service's IoT month card down message. */
@Data
public class IotMonthCardRequest implements Serializable {
    private String messageId;
    private List<?> details;
    private Integer cardOperType;
}
