package com.ellerix.cloudcenter.domain.response;

import java.io.Serializable;
import java.util.List;
import lombok.Data;

/**
 * Stand-in for the cloud centre's fee of the car at a channel as shown to the operator.
 */
@Data
public class PullfeeResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String orderNum;
    private String tradeNo;
    private String totalPrice;
    private String discountPrice;
    private String currentDiscountPrice;
    private String paidPrice;
    private String needPayPrice;
    private Long queryTime;
    private Long lastPayTime;
    private List<QueryFeeRegionDetail> insideDetails;
}
