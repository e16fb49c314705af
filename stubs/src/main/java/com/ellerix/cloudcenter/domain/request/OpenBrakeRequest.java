package com.ellerix.cloudcenter.domain.request;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's request to open a lane barrier. */
@Data
public class OpenBrakeRequest implements Serializable {
    private String parkCode;
    private String aisleCode;
    private String plateNum;
    private String orderNum;
    private String topic;
    private Integer recordType;
    private Integer reasonType;
    private String operAccount;
    private Integer exitTerminal;
}
