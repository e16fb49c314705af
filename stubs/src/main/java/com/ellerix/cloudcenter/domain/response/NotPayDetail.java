package com.ellerix.cloudcenter.domain.response;

import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stand-in for the cloud centre's arrears order of a plate.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class NotPayDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    private String orderNum;
    private String orderId;
    private String tradeNo;
    private Long enterTime;
    private Long exitTime;
    private Long parkTime;
    private String totalPrice;
    private String discountPrice;
    private String unPayPrice;
}
