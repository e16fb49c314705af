package com.ellerix.cloudcenter.domain.request.p2c;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's VIP car entry sent to a camera. */
@Data
public class VipInfoRequest implements Serializable {
    private Integer discountType;
}
