package com.ellerix.cloudcenter.domain.response;

import java.io.Serializable;
import java.util.List;
import lombok.Data;

/**
 * Stand-in for the cloud centre's arrears of a plate.
 */
@Data
public class QueryNotPayResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String totalNotPayPrice;
    private List<NotPayDetail> notPayDetails;
}
