package com.ellerix.cloudcenter.domain.request.pnc;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's ticket-taken notice sent to a PNC park. */
@Data
public class PncGetticketSuccessRequest implements Serializable {
    private String channelId;
    private String orderId;
}
