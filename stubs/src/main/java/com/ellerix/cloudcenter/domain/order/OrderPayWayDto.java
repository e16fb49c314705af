package com.ellerix.cloudcenter.domain.order;

import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the cloud centre's temporary-car income of one day split by pay way.
 */
@Data
public class OrderPayWayDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String payTime;
    private Double cashPrice;
    private Double wxPrice;
    private Double aliPrice;
    private Double bankPrice;
    private Double otherPrice;
}
