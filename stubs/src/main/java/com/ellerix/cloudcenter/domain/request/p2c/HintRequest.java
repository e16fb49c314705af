package com.ellerix.cloudcenter.domain.request.p2c;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's display and voice hint sent to a camera. */
@Data
public class HintRequest implements Serializable {
    private String plateNum;
    private String show;
    private String say;
    private Integer showType;
    private String extendShow;
    private String qrCodeUrl;
}
