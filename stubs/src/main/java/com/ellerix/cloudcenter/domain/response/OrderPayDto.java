package com.ellerix.cloudcenter.domain.response;

import java.io.Serializable;
import java.util.Date;
import lombok.Data;

/**
 * Stand-in for the cloud centre's payment record with its order.
 */
@Data
public class OrderPayDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private String orderNum;
    private String tradeNo;
    private String plateNumber;
    private String parkName;
    private Integer type;
    private Integer carType;
    private Date payTime;
    private Integer payWay;
    private Integer payChannel;
    private Integer payType;
    private String payTerminal;
    private String userAccount;
    private String totalPrice;
    private String paidPrice;
    private String discountPrice;
    private Double redPackage;
    private Double storeCardPrice;
    private String enterTime;
    private String exitTime;
    private Long enterTimeLong;
    private Long exitTimeLong;
    private Long lastPayTime;
    private Long parkTime;
    private String parkTimeStr;
    private String enterName;
    private String exitName;
    private String imgUrl;
}
