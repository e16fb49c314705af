package com.ellerix.cloudcenter.domain.response.p2c;

import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the cloud centre's heartbeat reply to a camera.
 */
@Data
public class HeartbeatResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long cloudTime;
}
