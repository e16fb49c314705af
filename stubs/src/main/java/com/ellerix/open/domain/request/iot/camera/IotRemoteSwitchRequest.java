package com.ellerix.open.domain.request.iot.camera;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the open service's IoT remote gate switch down message. */
@Data
public class IotRemoteSwitchRequest implements Serializable {
    private String messageId;
    private String cloudTime;
    private String sequenceId;
    private Integer switchType;
    private String plateNum;
}
