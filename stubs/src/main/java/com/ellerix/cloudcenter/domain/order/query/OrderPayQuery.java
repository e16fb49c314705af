package com.ellerix.cloudcenter.domain.order.query;

import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the cloud centre's filter and new status of a payment status update.
 */
@Data
public class OrderPayQuery implements Serializable {

    private static final long serialVersionUID = 1L;

    private String orderNum;
    private String tradeNo;
    private Integer payStatus;
}
