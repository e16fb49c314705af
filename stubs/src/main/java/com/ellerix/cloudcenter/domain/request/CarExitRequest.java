package com.ellerix.cloudcenter.domain.request;

import java.io.Serializable;
import java.util.List;

import com.ellerix.common.annotation.NotNull;

import lombok.Data;

/**
 * Stand-in for the cloud centre's car-exit request DTO.
 */
@Data
public class CarExitRequest implements Serializable {
    private Long parkId;
    private String parkCode;
    private String inandoutCode;
    private String inandoutName;
    private String orderNum;
    @NotNull
    private String plateNum;
    private String plateColor;
    private String carColor;
    private Integer type;
    private Integer carType;
    @NotNull
    private Long exitTime;
    private Long originalExitTime;
    private Long reportTime;
    private Integer exitWay;
    private Integer exitTerminal;
    private String exitRemark;
    @NotNull
    private Integer openFlag;
    @NotNull
    private Integer property;
    @NotNull
    private Integer triggerType;
    private String triggerNo;
    private Integer reliability;
    private Integer shamFlag;
    private String maxImage;
    private String smallImage;
    private String operAccount;
    private String totalAmount;
    private String paidAmount;
    private String discountAmount;
    private String unpayPrice;
    private Long lastPayTime;
    private boolean fuzzyOrder;
    private List<OtherRegionFee> otherRegionFee;

    @Data
    public static class OtherRegionFee implements Serializable {
        private Long regionId;
        private Integer paidAmountFen;
        private Integer discountAmountFen;
    }
}
