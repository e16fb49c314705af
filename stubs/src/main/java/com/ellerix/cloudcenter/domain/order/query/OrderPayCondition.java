package com.ellerix.cloudcenter.domain.order.query;

import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the cloud centre's filter of an order's payments.
 */
@Data
public class OrderPayCondition implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long parkId;
    private String orderNum;
    private Integer payStatus;
}
