package com.ellerix.paycenter.domain.normalpay.response;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the pay centre's refund answer; refundStatus 3 refunded, 4 failed. */
@Data
public class RefundResponse implements Serializable {
    private Integer refundStatus;
    private String refundTradeNo;
}
