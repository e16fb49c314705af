package com.ellerix.open.domain.request.iot.camera;

import com.ellerix.cloudcenter.domain.request.p2c.FreeSpaceRequest;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;


/** Stand-in for the open service's IoT free space down message. */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class IotFreeSpaceRequest extends FreeSpaceRequest {
    private String messageId;
}
