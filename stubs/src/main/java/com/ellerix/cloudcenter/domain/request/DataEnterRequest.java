package com.ellerix.cloudcenter.domain.request;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's request to let a car in from the platform. */
@Data
public class DataEnterRequest implements Serializable {
    private String parkCode;
    private String aisleCode;
    private String plateNum;
    private Integer type;
    private Integer carType;
    private Long enterTime;
    private String topic;
    private boolean offLine;
    private boolean debug;
    private boolean visitorQrRegistration;
    private String visitorVisitNum;
    private String visitorPhone;
    private String specialCar;
    private Integer enterWay;
    private Integer enterTerminal;
    private String operaUser;
    private String remark;
}
