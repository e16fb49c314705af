package com.ellerix.cloudcenter.domain.request;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's paged firmware list query. */
@Data
public class FirmwareListRequest implements Serializable {
    private Integer pageNo;
    private Integer pageSize;
    private Integer productModelId;
    private String firmwareVersion;
    private String startTime;
    private String endTime;
}
