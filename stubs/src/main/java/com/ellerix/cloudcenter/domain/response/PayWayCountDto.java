package com.ellerix.cloudcenter.domain.response;

import java.io.Serializable;
import java.math.BigDecimal;
import lombok.Data;

/**
 * Stand-in for the cloud centre's income of one pay way with its share.
 */
@Data
public class PayWayCountDto implements Serializable, Comparable<PayWayCountDto> {

    private static final long serialVersionUID = 1L;

    private String payWayName;
    private BigDecimal totalPayCount;
    private String ratio;
    private Integer order;

    @Override
    public int compareTo(PayWayCountDto other) {
        return Integer.compare(order, other.order);
    }
}
