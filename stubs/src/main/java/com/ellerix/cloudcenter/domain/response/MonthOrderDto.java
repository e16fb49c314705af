package com.ellerix.cloudcenter.domain.response;

import java.io.Serializable;
import java.util.Date;
import lombok.Data;

/**
 * Stand-in for the cloud centre's month card order detail.
 */
@Data
public class MonthOrderDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String tradeNo;
    private Integer payMethod;
    private String plateNum;
    private String parkName;
    private String cardOwner;
    private Date startTime;
    private Date endTime;
    private Double payMoney;
    private Date payTime;
}
