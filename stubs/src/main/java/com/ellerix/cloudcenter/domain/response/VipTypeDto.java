package com.ellerix.cloudcenter.domain.response;

import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the cloud centre's VIP type.
 */
@Data
public class VipTypeDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer type;
}
