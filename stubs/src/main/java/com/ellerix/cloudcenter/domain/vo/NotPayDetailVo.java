package com.ellerix.cloudcenter.domain.vo;

import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stand-in for the cloud centre's arrears order settled by a payment.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class NotPayDetailVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String orderNum;
    private String tradeNo;
    private String unPayPrice;
}
