package com.ellerix.cloudcenter.domain.order.update;

import com.ellerix.order.domain.entity.OrderInfo;
import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the cloud centre's conditional order update: the new values and the values expected before.
 */
@Data
public class OrderInfoUpdate implements Serializable {

    private static final long serialVersionUID = 1L;

    private OrderInfo neo;
    private OrderInfo old;
}
