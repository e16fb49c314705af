package com.ellerix.cloudcenter.domain.request;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's manual fee query at a lane. */
@Data
public class PullfeeRequest implements Serializable {
    private String parkCode;
    private String aisleCode;
    private String plateNum;
    private String orderNum;
    private Integer carType;
    private Integer source;
    private String operaAccount;
    private Integer exitTerminal;
    private String topic;
}
