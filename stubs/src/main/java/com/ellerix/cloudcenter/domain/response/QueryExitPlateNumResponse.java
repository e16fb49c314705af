package com.ellerix.cloudcenter.domain.response;

import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the cloud centre's car at an exit channel with its cached fee.
 */
@Data
public class QueryExitPlateNumResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String orderNum;
    private Long exitTime;
    private QueryOrderFeeResponse cacheFee;
}
