package com.ellerix.cloudcenter.domain.request;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's request to upgrade the firmware of several devices. */
@Data
public class BatchUpgradeRequest implements Serializable {
    private String sns;
    private String newFirmwareVer;
    private String actionTime;
    private Integer deviceType;
    private String operAccount;
}
