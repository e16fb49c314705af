package com.ellerix.paycenter.domain.normalpay.response;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the pay centre's unified order answer. */
@Data
public class UnifiedOrderResponse implements Serializable {
    private String outTradeNo;
}
