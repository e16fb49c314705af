package com.ellerix.cloudcenter.domain.request.p2c;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's batch task progress reported by a camera. */
@Data
public class TaskProgressRequest implements Serializable {
    private String subTaskId;
    private Integer thisNum;
    private Integer thisFailNum;
    private Integer doneNum;
    private String thisFailReason;
    private Integer isEnd;
}
