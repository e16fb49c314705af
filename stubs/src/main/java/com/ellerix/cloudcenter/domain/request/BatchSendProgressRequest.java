package com.ellerix.cloudcenter.domain.request;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's batch send progress query. */
@Data
public class BatchSendProgressRequest implements Serializable {
    private String taskId;
    private String subTaskId;
}
