package com.ellerix.cloudcenter.domain.request.p2c;

import com.ellerix.common.annotation.NotNull;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's camera registration request. */
@Data
public class RegisterDeviceRequest implements Serializable {
    private String cmd;
    private String messageId;
    @NotNull
    private String deviceNo;
    private Integer source;
    @NotNull
    private String version;
    private String productModel;
    private String firmwareVersion;
}
