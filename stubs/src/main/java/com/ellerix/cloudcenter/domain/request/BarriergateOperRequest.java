package com.ellerix.cloudcenter.domain.request;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's debug request to open or close a lane barrier. */
@Data
public class BarriergateOperRequest implements Serializable {
    private String parkCode;
    private String aisleCode;
    private Integer type;
}
