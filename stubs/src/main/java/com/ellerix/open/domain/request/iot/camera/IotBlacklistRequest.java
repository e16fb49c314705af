package com.ellerix.open.domain.request.iot.camera;

import com.ellerix.cloudcenter.domain.request.p2c.BlacklistRequest;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the open service's IoT blacklist down message. */
@Data
public class IotBlacklistRequest implements Serializable {
    private String messageId;
    private List<BlacklistRequest> bizContent;
}
