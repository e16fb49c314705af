package com.ellerix.cloudcenter.domain.request.pnc;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's robot ticket print content reported by a PNC park. */
@Data
public class RobotPrintInfoRequest implements Serializable {
    private String channelId;
    private String orderId;
    private String headMsg;
    private String bottomMsg;
    private String qrCodeUrl;
}
