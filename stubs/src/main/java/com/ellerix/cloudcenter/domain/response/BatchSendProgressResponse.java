package com.ellerix.cloudcenter.domain.response;

import java.io.Serializable;
import java.util.List;
import lombok.Data;

/**
 * Stand-in for the cloud centre's batch-send progress with one entry per sub task (isFinish 1 when all ended).
 */
@Data
public class BatchSendProgressResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer isFinish;
    private List<Progress> progressList;

    @Data
    public static class Progress implements Serializable {

        private static final long serialVersionUID = 1L;

        private String subTaskId;
        private Long channelId;
        private String channelName;
        private String sn;
        private Integer serviceType;
        private Integer status;
        private Integer totalNum;
        private Integer successNum;
        private Integer failNum;
        private Integer successRatio;
        private String reason;
    }
}
