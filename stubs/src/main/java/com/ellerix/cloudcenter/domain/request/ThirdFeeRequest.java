package com.ellerix.cloudcenter.domain.request;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's fee query sent to a third-party fee source. */
@Data
public class ThirdFeeRequest implements Serializable {
    private Long parkId;
    private String parkCode;
    private String channelCode;
    private String orderNum;
    private String plateNum;
    private String plateColor;
    private Integer carType;
    private Long enterTime;
    private Long exitTime;
    private Integer parkTime;
}
