package com.ellerix.cloudcenter.domain.response;

import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the cloud centre's reply to a batch-send start: the task id.
 */
@Data
public class BatchSendActionResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String taskId;
}
