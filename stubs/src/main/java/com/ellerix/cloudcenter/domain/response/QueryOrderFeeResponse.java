package com.ellerix.cloudcenter.domain.response;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * Stand-in for the cloud centre's fee of a parking order as answered to a fee query.
 */
@Data
public class QueryOrderFeeResponse implements Serializable {
    private String orderNum;
    private String plateNum;
    private String parkName;
    private Integer carType;
    private Integer status;
    private Long enterTime;
    private Long queryTime;
    private Long parkTime;
    private Long payTime;
    private Long freeTime;
    private String totalAmount;
    private String paidAmount;
    private String discountAmount;
    private String discountPrice;
    private String unpayPrice;
    private String merchantDiscountPrice;
    private String thirdDiscountPrice;
    private String vipDiscountPrice;
    private String sumPrice;
    private String totalNotPayPrice;
    private List<NotPayDetail> notPayDetails;
    private List<QueryFeeRegionDetail> insideDetails;
    private String tradeNo;
    private Boolean isOffline;
    private Boolean isFixedFee;
    private Boolean hasInnerAreaFee;

    public static QueryOrderFeeResponse buildEmptyOrderFee(String plateNum, String parkName, Integer freeTime,
                                                           Integer carType, String orderNum) {
        long now = System.currentTimeMillis() / 1000;
        QueryOrderFeeResponse response = new QueryOrderFeeResponse();
        response.setOrderNum(orderNum);
        response.setPlateNum(plateNum);
        response.setParkName(parkName);
        response.setCarType(carType);
        response.setStatus(1);
        response.setEnterTime(now);
        response.setQueryTime(now);
        response.setParkTime(0L);
        response.setFreeTime(freeTime == null ? null : freeTime.longValue());
        response.setTotalAmount("0");
        response.setPaidAmount("0");
        response.setDiscountAmount("0");
        response.setDiscountPrice("0");
        response.setUnpayPrice("0");
        return response;
    }
}
