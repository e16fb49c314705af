package com.ellerix.cloudcenter.domain.response;

import java.io.Serializable;
import java.util.List;
import lombok.Data;

/**
 * Stand-in for a PNC park's fee query reply.
 */
@Data
public class QueryFeeResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String orderId;
    private String plateNum;
    private Long enterTime;
    private String totalAmount;
    private String paidAmount;
    private String unpayPrice;
    private String discountAmount;
    private String discountPrice;
    private Long queryTime;
    private Long payTime;
    private String discountNos;
    private String merchantDiscountPrice;
    private String thirdDiscountPrice;
    private String vipDiscountPrice;
    private List<Integer> vipTypeId;
    private List<NotPayDetail> notPayDetails;
}
