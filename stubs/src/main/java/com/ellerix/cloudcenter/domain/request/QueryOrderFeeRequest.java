package com.ellerix.cloudcenter.domain.request;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's order fee query. */
@Data
public class QueryOrderFeeRequest implements Serializable {
    private String parkCode;
    private String channelId;
    private String orderNum;
    private String plateNum;
    private Integer carType;
    private Integer exType;
    private Long exitTime;
    private Boolean withNotPay;
    private Boolean isOffline;
    private String topic;
    private String extraInfo;
}
