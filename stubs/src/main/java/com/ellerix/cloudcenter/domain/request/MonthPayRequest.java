package com.ellerix.cloudcenter.domain.request;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's month card renewal payment result. */
@Data
public class MonthPayRequest implements Serializable {
    private String tradeNo;
    private String outTradeNo;
    private Long payTime;
}
