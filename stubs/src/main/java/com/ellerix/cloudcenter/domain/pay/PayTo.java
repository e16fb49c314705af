package com.ellerix.cloudcenter.domain.pay;

import com.ellerix.cloudcenter.domain.vo.NotPayDetailVo;
import java.io.Serializable;
import java.util.List;
import lombok.Data;

/**
 * Stand-in for the cloud centre's business data a payment carries through the pay centre (its extraInfo).
 */
@Data
public class PayTo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer bizType;
    private Integer type;
    private Integer exType;
    private String parkCode;
    private String channelId;
    private String orderNum;
    private String plateNum;
    private Long enterTime;
    private String tradeNo;
    private String outTradeNo;
    private String unionId;
    private Integer payWay;
    private Boolean isOffline;
    private boolean withYzy;
    private List<NotPayDetailVo> notPayDetails;
}
