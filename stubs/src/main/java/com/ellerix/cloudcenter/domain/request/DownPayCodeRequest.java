package com.ellerix.cloudcenter.domain.request;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's request to send a payment code to a lane. */
@Data
public class DownPayCodeRequest implements Serializable {
    private String channelId;
    private String orderNum;
    private String payCode;
}
