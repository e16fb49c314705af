package com.ellerix.cloudcenter.domain.request.pnc;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's notice of a car waiting to pay at a PNC exit lane. */
@Data
public class ExitPayCautionRequest implements Serializable {
    private String plateNum;
    private String channelId;
}
