package com.ellerix.cloudcenter.domain.request.p2c;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's LCD display and voice hint sent to a camera. */
@Data
public class LcdHintRequest implements Serializable {
    private String plateNum;
    private String show;
    private String say;
    private String qrCodeUrl;
}
