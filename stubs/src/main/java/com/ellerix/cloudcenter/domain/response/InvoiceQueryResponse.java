package com.ellerix.cloudcenter.domain.response;

import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the cloud centre's invoiceable payment of a plate.
 */
@Data
public class InvoiceQueryResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String parkCode;
    private String tradeNo;
}
