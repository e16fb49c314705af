package com.ellerix.cloudcenter.domain.request;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's request to close a lane barrier. */
@Data
public class CloseBrakeRequest implements Serializable {
    private String parkCode;
    private String aisleCode;
    private String plateNum;
    private String topic;
    private String imagePath;
}
