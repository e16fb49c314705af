package com.ellerix.cloudcenter.domain.park;

import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the cloud centre's channel with its camera and latest picture.
 */
@Data
public class ParkInOutDeviceDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long parkId;
    private String parkCode;
    private String parkName;
    private String channelCode;
    private String channelName;
    private Integer channelType;
    private Long deviceId;
    private String serialNumber;
    private String protocolVer;
    private Integer status;
    private Integer delFlag;
    private String imageUrl;
}
