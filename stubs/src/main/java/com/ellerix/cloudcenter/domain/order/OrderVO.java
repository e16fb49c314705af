package com.ellerix.cloudcenter.domain.order;

import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the cloud centre's in-park order row of a park's surplus list.
 */
@Data
public class OrderVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String orderNum;
    private String plateNum;
    private Long enterTime;
}
