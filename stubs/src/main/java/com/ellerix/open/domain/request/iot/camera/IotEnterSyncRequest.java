package com.ellerix.open.domain.request.iot.camera;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the open service's IoT entry sync down message; enterTime in milliseconds. */
@Data
public class IotEnterSyncRequest implements Serializable {
    private String messageId;
    private String enterTime;
    private String plateNum;
    private String orderNum;
    private String inandoutCode;
    private Integer carType;
}
