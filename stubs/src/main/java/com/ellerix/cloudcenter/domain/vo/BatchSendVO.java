package com.ellerix.cloudcenter.domain.vo;

import java.io.Serializable;
import java.util.List;
import lombok.Data;

/**
 * Stand-in for the cloud centre's batch-send task handed to each down service, with one sub task per channel camera.
 */
@Data
public class BatchSendVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String parkCode;
    private Long parkId;
    private String taskId;
    private List<SubTaskInfo> subTaskInfos;

    @Data
    public static class SubTaskInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        private Integer subTaskId;
        private Long channelId;
        private String channelName;
        private String sn;
    }
}
