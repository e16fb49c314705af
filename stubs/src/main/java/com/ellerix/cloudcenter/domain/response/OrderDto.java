package com.ellerix.cloudcenter.domain.response;

import java.io.Serializable;
import java.util.Date;
import lombok.Data;

/**
 * Stand-in for the cloud centre's order row of a user's order list.
 */
@Data
public class OrderDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String plateNum;
    private String parkName;
    private String paidPrice;
    private Date payTime;
}
