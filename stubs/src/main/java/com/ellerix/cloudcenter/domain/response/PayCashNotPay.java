package com.ellerix.cloudcenter.domain.response;

import java.io.Serializable;
import java.util.List;
import lombok.Data;

/**
 * Stand-in for the cloud centre's cash settlement of arrears orders at a channel.
 */
@Data
public class PayCashNotPay implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<String> orderNums;
    private String channelCode;
    private Integer payWay;
    private String accountName;
}
