package com.ellerix.cloudcenter.domain.request;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's request to upgrade one device's firmware. */
@Data
public class DeviceUpgradeRequest implements Serializable {
    private String sn;
    private String newFirmwareVer;
    private String actionTime;
    private Integer deviceType;
    private String operAccount;
}
