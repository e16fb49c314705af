package com.ellerix.cloudcenter.domain.response;

import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the cloud centre's upgrade support of one device.
 */
@Data
public class SupportUpgradeDeviceResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long deviceId;
    private Integer isSupportUpgrade;
    private String reason;
}
