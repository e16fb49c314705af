package com.ellerix.partner.domain.chaolian;

import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;

/** Stand-in for the partner service's ChaoLian device state push. */
@Data
@Accessors(chain = true)
public class DeviceStateRequest implements Serializable {
    private String parkId;
    private String deviceCode;
    private String deviceIp;
    private String deviceName;
    private String deviceType;
    /** "1" online, "0" offline. */
    private String status;
    private String remark;
    private String statusTime;
}
