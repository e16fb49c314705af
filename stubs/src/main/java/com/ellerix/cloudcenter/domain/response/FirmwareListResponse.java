package com.ellerix.cloudcenter.domain.response;

import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the cloud centre's firmware package row.
 */
@Data
public class FirmwareListResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer firmwareId;

    private String deviceTypeName;

    private String productModel;

    private String firmwareVersion;

    private String firmwareName;

    private String addTime;

    private String operAccount;


}
