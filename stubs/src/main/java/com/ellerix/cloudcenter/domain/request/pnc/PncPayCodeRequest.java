package com.ellerix.cloudcenter.domain.request.pnc;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's payment code sent to a PNC park. */
@Data
public class PncPayCodeRequest implements Serializable {
    private String channelId;
    private String orderId;
    private String payCode;
}
