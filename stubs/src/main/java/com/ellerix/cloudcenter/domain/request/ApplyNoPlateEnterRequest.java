package com.ellerix.cloudcenter.domain.request;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's request to let an unplated car in after it scans the entry code. */
@Data
public class ApplyNoPlateEnterRequest implements Serializable {
    private String parkCode;
    private Long parkId;
    private String channelCode;
    private String plateNum;
    private String unionId;
    private String orderNum;
}
