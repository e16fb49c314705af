package com.ellerix.cloudcenter.domain.request.p2c;

import com.ellerix.common.annotation.NotNull;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's camera property report. */
@Data
public class PropertyInfoRequest implements Serializable {
    @NotNull
    private String version;
    private String productModel;
    private String firmwareVersion;
    private Integer connectionMode;
    private Integer wirelessCarrier;
    private String network;
    private Integer newBluetooth;
    private Integer enableShamPlate;
    private Integer shamPlateMethod;
}
