package com.ellerix.cloudcenter.domain.response.p2c;

import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the cloud centre's result of an entry order.
 */
@Data
public class CarEnterResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String orderNum;
}
