package com.ellerix.open.domain.request.iot.camera;

import com.ellerix.cloudcenter.domain.request.p2c.ChannelRulesRequest;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;


/** Stand-in for the open service's IoT channel permission down message. */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class IotChannelRulesRequest extends ChannelRulesRequest {
    private String messageId;
}
