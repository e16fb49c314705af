package com.ellerix.open.domain.request.iot.camera;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the open service's IoT exit sync down message; times in milliseconds. */
@Data
public class IotExitSyncRequest implements Serializable {
    private String messageId;
    private String enterTime;
    private String exitTime;
    private String plateNum;
    private String orderNum;
    private String inandoutCode;
    private Integer carType;
}
