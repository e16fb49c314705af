package com.ellerix.open.domain.request.iot.camera;

import com.ellerix.cloudcenter.domain.request.p2c.UpgradeRequest;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;


/** Stand-in for the open service's IoT firmware upgrade down message. */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class IotUpgradeRequest extends UpgradeRequest {
    private String messageId;
}
