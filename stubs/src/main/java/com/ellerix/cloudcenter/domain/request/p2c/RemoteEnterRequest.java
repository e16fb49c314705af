package com.ellerix.cloudcenter.domain.request.p2c;

import com.ellerix.common.annotation.NotNull;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's remote entry opening reported by a camera. */
@Data
public class RemoteEnterRequest implements Serializable {
    private Long parkId;
    private String parkCode;
    private String inandoutCode;
    private String inandoutName;
    private String plateNum;
    private String orderNum;
    private Integer type;
    @NotNull
    private Long openTime;
    private String maxImage;
    private String realImage;
}
