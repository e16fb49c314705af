package com.ellerix.cloudcenter.domain.request.p2c;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's exit record sync sent to a camera. */
@Data
public class ExitSyncRequest implements Serializable {
    private Long enterTime;
    private Long exitTime;
    private String plateNum;
    private String orderNum;
    private String inandoutCode;
    private Integer carType;
}
