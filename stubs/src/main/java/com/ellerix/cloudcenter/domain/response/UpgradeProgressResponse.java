package com.ellerix.cloudcenter.domain.response;

import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the cloud centre's device upgrade progress.
 */
@Data
public class UpgradeProgressResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String taskId;

    private String sn;

    private Integer taskStatus;

    private String reason;
}
