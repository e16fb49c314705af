package com.ellerix.cloudcenter.domain.request;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/** Stand-in for the cloud centre's request to let a car out from the platform. */
@Data
public class DataExitRequest implements Serializable {
    private String parkCode;
    private String aisleCode;
    private String plateNum;
    private String orderNum;
    private Integer type;
    private Integer carType;
    private Date enterTime;
    private Date exitTime;
    private String topic;
    private boolean offLine;
    private Integer exitWay;
    private Integer exitTerminal;
    private String operAccount;
}
