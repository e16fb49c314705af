package com.ellerix.cloudcenter.domain.request;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's payment total query of a park over a period. */
@Data
public class SumOrderPayRequest implements Serializable {
    private Long parkId;
    private Long payTimeStart;
    private Long payTimeEnd;
    private Integer payStatus;
}
