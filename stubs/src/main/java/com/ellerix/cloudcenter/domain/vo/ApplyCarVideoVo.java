package com.ellerix.cloudcenter.domain.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import lombok.Data;

/**
 * Stand-in for the cloud centre's request for the video of a car that left without paying.
 */
@Data
public class ApplyCarVideoVo implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final Integer EVENT_SOURCE_FULL_HXZX = 2;

    private Integer videoType;
    private Integer eventSource;
    private String sn;
    private Long parkId;
    private Long channelId;
    private String orderNum;
    private String plateNum;
    private String videoId;
    private Long recTime;
    private Long lastPayTime;
    private BigDecimal notPayPrice;
}
