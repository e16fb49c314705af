package com.ellerix.device.domain.request;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the device service's show-and-say request to a Dahua camera. */
@Data
public class AdvertRequest implements Serializable {
    private String deviceId;
    private String plateNo;
    private String showContent;
    private String broadcastContent;
}
