package com.ellerix.cloudcenter.domain.response;

import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the cloud centre's invoiceable payment.
 */
@Data
public class InvoiceResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long parkId;
    private String parkCode;
    private String parkName;
    private String tradeNo;
    private String orderNum;
    private String plateNum;
    private String paidPrice;
    private Long payTime;
    private Boolean invoice;
    private String reason;
}
