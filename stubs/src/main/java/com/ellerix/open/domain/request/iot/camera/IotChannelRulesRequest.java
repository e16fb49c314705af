package com.ellerix.open.domain.request.iot.camera;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the open service's IoT channel permission down message. */
@Data
public class IotChannelRulesRequest implements Serializable {
    private String messageId;
}
