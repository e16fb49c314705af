package com.ellerix.cloudcenter.domain.pay;

import java.io.Serializable;
import java.util.Date;
import lombok.Data;

/**
 * Stand-in for the cloud centre's paid park VIP opening.
 */
@Data
public class OpenParkVipDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String parkCode;
    private Long productId;
    private Integer userId;
    private String username;
    private Boolean firstOpen;
    private String tradeNo;
    private String outTradeNo;
    private Integer payWay;
    private Date orderTime;
}
