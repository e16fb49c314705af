package com.ellerix.cloudcenter.domain.vo.p2c;

import java.io.Serializable;

import lombok.Data;

/**
 * Stand-in for the cloud centre's entry in a park's list of connected lane cameras.
 */
@Data
public class ParkConnectedDeviceVo implements Serializable {
    private Long id;
    private String deviceNo;
    private String inandoutCode;
    private Integer inandoutType;
    private Long regionId;
    private boolean master;
}
