package com.ellerix.cloudcenter.domain.response;

import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the cloud centre's device entry of an upgrade support check.
 */
@Data
public class DeviceListDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long deviceId;
    private String protocolVer;
    private String productModel;
    private Integer deviceStatus;
}
