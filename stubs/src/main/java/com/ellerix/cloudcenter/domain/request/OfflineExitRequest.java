package com.ellerix.cloudcenter.domain.request;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's request to register an exit the lane did not report. */
@Data
public class OfflineExitRequest implements Serializable {
    private String parkCode;
    private String aisleCode;
    private String plateNum;
    private String orderNum;
}
