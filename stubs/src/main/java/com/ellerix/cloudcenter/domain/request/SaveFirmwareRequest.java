package com.ellerix.cloudcenter.domain.request;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's request to add or change a firmware version. */
@Data
public class SaveFirmwareRequest implements Serializable {
    private Integer firmwareId;
    private String firmwareVersion;
    private Integer productModelId;
    private Integer fileId;
    private String operAccount;
}
