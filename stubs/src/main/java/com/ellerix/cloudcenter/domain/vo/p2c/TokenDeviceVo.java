package com.ellerix.cloudcenter.domain.vo.p2c;

import java.io.Serializable;

import lombok.Data;

/**
 * Stand-in for the cloud centre's cached identity of a connected camera: device, park, channel and token.
 */
@Data
public class TokenDeviceVo implements Serializable {
    private String deviceNo;
    private String token;
    private String version;
    private Integer source;
    private Integer oemType;
    private Integer newBluetooth;
    private boolean master;
    private Long parkId;
    private String parkCode;
    private Long id;
    private String inandoutCode;
    private String inandoutName;
    private Integer inandoutType;
    private Long regionId;

    public enum ProtocolTypeEnum {
        IOT,
        MQTT
    }
}
