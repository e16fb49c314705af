package com.ellerix.cloudcenter.domain.response;

import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the cloud centre's order count and amount of a user.
 */
@Data
public class OrderCountDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer totalNum;
    private String totalPrice;
}
