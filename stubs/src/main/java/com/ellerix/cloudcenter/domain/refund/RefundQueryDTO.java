package com.ellerix.cloudcenter.domain.refund;

import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the cloud centre's paged filter of merchant refunds.
 */
@Data
public class RefundQueryDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long pageNo;
    private Long pageSize;
}
