package com.ellerix.cloudcenter.domain.request.p2c;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's prepayment sync sent to a camera. */
@Data
public class PrepaySyncRequest implements Serializable {
    private String orderNum;
    private String plateNum;
    private String paidPrice;
    private Long payTime;
}
