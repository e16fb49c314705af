package com.ellerix.basics.domain.dto;

import com.ellerix.basics.domain.entity.device.HeartbeatOffline;
import lombok.Data;
import lombok.EqualsAndHashCode;

/** Stand-in for the basics service's heartbeat offline record of a PNC charge device, with the device name. */
@Data
@EqualsAndHashCode(callSuper = true)
public class HeartbeatOfflineDto extends HeartbeatOffline {
    private String remark;
}
