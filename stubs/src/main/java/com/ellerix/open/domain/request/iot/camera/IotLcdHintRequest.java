package com.ellerix.open.domain.request.iot.camera;

import com.ellerix.cloudcenter.domain.request.p2c.LcdHintRequest;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;


/** Stand-in for the open service's IoT LCD show-and-say down message. */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class IotLcdHintRequest extends LcdHintRequest {
    private String messageId;
}
