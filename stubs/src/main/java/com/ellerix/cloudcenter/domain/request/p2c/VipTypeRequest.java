package com.ellerix.cloudcenter.domain.request.p2c;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's VIP type sent to a camera. */
@Data
public class VipTypeRequest implements Serializable {
    private Object billInfo;
    private String billInfoStr;
}
