package com.ellerix.cloudcenter.domain.charge.dto;

import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the cloud centre's summed payments of one order.
 */
@Data
public class OrderSumFeeDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String orderNum;
    private Float totalPrice;
    private Float paidPrice;
    private Float discountPrice;
    private Long lastPayTime;
    private Long lastOrderTime;
}
