package com.ellerix.cloudcenter.domain.request.pnc;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's charging device status reported by a PNC park. */
@Data
public class ChargeStatusRequest implements Serializable {
    private Long id;
    private String name;
    private Long time;
}
