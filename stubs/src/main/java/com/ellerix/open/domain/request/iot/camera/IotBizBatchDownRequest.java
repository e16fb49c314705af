package com.ellerix.open.domain.request.iot.camera;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the open service's IoT batch down message. */
@Data
public class IotBizBatchDownRequest implements Serializable {
    private String messageId;
    private Integer dataType;
    private Integer isClear;
    private Integer totalNum;
    private String subTaskId;
    private String bizDataPath;
}
