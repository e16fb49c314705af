package com.ellerix.cloudcenter.domain.request.p2r;

import com.ellerix.common.annotation.NotNull;
import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's payment code report from a lane robot. */
@Data
public class PayCodeRequest implements Serializable {
    @NotNull
    private String orderNum;
    @NotNull
    private String payCode;
}
