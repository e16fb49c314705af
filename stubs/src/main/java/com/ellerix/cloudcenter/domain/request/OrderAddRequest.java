package com.ellerix.cloudcenter.domain.request;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's request to add an in-park car order by hand. */
@Data
public class OrderAddRequest implements Serializable {
    private String plateNum;
    private String plateColor;
    private Integer type;
    private Integer carType;
    private Long enterTime;
    private Long regionId;
}
