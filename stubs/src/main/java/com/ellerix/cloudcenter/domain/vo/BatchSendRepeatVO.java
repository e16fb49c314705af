package com.ellerix.cloudcenter.domain.vo;

import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the cloud centre's retry of one batch-send sub task.
 */
@Data
public class BatchSendRepeatVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String parkCode;
    private Long parkId;
    private String taskId;
    private Integer subTaskId;
    private Integer oldTotalNum;
    private Long channelId;
    private String channelName;
    private String sn;
    private String failIds;
}
