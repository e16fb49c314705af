package com.ellerix.cloudcenter.domain.request;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's request to repeat one batch send sub-task. */
@Data
public class BatchSendRepeatRequest implements Serializable {
    private String subTaskId;
}
