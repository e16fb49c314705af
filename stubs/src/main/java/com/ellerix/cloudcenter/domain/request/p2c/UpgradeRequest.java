package com.ellerix.cloudcenter.domain.request.p2c;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's firmware upgrade command sent to a camera. */
@Data
public class UpgradeRequest implements Serializable {
    private String taskId;
    private String newFirmwareVer;
    private Long sendTime;
    private String firmwarePath;
    private String firmwareSize;
    private Integer upgradeChannel;
}
