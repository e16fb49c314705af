package com.ellerix.open.domain.request.iot.camera;

import com.ellerix.cloudcenter.domain.request.p2c.HintRequest;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;


/** Stand-in for the open service's IoT LED show-and-say down message. */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class IotHintRequest extends HintRequest {
    private String messageId;
}
