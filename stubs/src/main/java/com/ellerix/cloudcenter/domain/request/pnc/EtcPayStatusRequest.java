package com.ellerix.cloudcenter.domain.request.pnc;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's ETC payment status query. */
@Data
public class EtcPayStatusRequest implements Serializable {
    private String orderId;
}
