package com.ellerix.device.domain.request;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the device service's gate open/close request to a Dahua camera. */
@Data
public class StrobeRequest implements Serializable {
    private String deviceId;
    private String plateNo;
    private Long parkId;
}
