package com.ellerix.cloudcenter.domain.request.p2r;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's ticket print content sent to a lane robot. */
@Data
public class PrintInfoRequest implements Serializable {
    private String orderNum;
    private String headMsg;
    private String bottomMsg;
    private String qrCodeUrl;
}
