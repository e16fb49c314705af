package com.ellerix.cloudcenter.domain.request;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's debug request that simulates a car leaving. */
@Data
public class ExitDebugRequest implements Serializable {
    private String parkCode;
    private String aisleCode;
    private String plateNum;
    private Integer type;
}
