package com.ellerix.paycenter.domain.normalpay.request;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the pay centre's refund request; price in fen. */
@Data
public class RefundRequest implements Serializable {
    private String parkCode;
    private String tradeNo;
    private String outTradeNo;
    private String refundTradeNo;
    private String price;
    private String orderNote;
}
