package com.ellerix.cloudcenter.domain.parkvip;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Stand-in for the cloud centre's park privilege view.
 */
@Data
public class ParkVipDto implements Serializable {

    private String parkCode;

    private String parkName;

    private String phoneNum;

    private Integer status;

    private Date expirationTime;

    private Integer expirationDayNum;

    private Integer channelNum;

    private BigDecimal reportMoney;
}
