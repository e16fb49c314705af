package com.ellerix.cloudcenter.domain.request;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's request to start a batch send of park data to devices. */
@Data
public class BatchSendActionRequest implements Serializable {
    private Long parkId;
    private String configTypes;
    private String bizTypes;
    private String channelIds;
    private String operAccount;
}
