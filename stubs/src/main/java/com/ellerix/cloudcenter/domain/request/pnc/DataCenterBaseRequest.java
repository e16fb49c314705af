package com.ellerix.cloudcenter.domain.request.pnc;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's envelope of a PNC park data report, and of a down message to the park. */
@Data
public class DataCenterBaseRequest implements Serializable {
    private String parkCode;
    private String serviceName;
    private String messageId;
    private String versionNum;
    private String sign;
    private Object bizContent;
}
