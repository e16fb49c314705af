package com.ellerix.cloudcenter.domain.response;

import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stand-in for the cloud centre's fee of one inner region of an order.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class QueryFeeRegionDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    private String regionCode;
    private String totalAmount;
    private String discountPrice;
    private String paidAmount;
    private String unpayPrice;
    private String needPayPrice;
    private Long regionId;
    private Long orderSonId;
    private Long enterTime;
    private Long exitTime;
    private String plateNum;
    private String channelId;
}
