package com.ellerix.cloudcenter.domain.request.p2r;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's payment code report from a lane robot. */
@Data
public class PayCodeRequest implements Serializable {
    private String orderNum;
    private String payCode;
}
