package com.ellerix.cloudcenter.domain.request;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's request to let an unplated car out after it paid. */
@Data
public class NoplateExitRequest implements Serializable {
    private String parkCode;
    private String channelId;
    private String plateNum;
    private String orderNum;
    private Long exitTime;
    private String topic;
}
