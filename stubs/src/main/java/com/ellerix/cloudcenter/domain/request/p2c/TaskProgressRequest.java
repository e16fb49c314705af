package com.ellerix.cloudcenter.domain.request.p2c;

import com.ellerix.common.annotation.NotNull;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's batch task progress reported by a camera. */
@Data
public class TaskProgressRequest implements Serializable {
    @NotNull
    private String subTaskId;
    @NotNull
    private Integer thisNum;
    @NotNull
    private Integer thisFailNum;
    @NotNull
    private Integer doneNum;
    private String thisFailReason;
    @NotNull
    private Integer isEnd;
}
