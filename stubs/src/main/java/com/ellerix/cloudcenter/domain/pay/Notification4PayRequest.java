package com.ellerix.cloudcenter.domain.pay;

import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the pay centre's notification that a payment has been made.
 */
@Data
public class Notification4PayRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tradeNo;
    private String outTradeNo;
    private String bankOrderId;
    private String price;
    private Long payTime;
    private String extraInfo;
}
