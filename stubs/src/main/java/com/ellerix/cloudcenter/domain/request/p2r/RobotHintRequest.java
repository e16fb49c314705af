package com.ellerix.cloudcenter.domain.request.p2r;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's display and voice hint sent to a lane robot. */
@Data
public class RobotHintRequest implements Serializable {
    private String plateNum;
    private String show;
    private String say;
}
