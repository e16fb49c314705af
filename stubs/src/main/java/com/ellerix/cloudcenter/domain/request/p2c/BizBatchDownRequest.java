package com.ellerix.cloudcenter.domain.request.p2c;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's batch data file notice sent to a camera. */
@Data
public class BizBatchDownRequest implements Serializable {
    private Integer dataType;
    private Integer isClear;
    private Integer totalNum;
    private String subTaskId;
    private String bizDataPath;
}
