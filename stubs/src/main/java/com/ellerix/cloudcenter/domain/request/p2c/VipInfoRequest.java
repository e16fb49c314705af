package com.ellerix.cloudcenter.domain.request.p2c;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's VIP car entry sent to a camera. */
@Data
public class VipInfoRequest implements Serializable {
    private Long id;
    private Long vipId;
    private String vipTypeName;
    private String plateNum;
    private String startDate;
    private String endDate;
    private Integer discountType;
    private String discountNumber;
}
