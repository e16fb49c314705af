package com.ellerix.cloudcenter.domain.response;

import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the cloud centre's device upgrade log row.
 */
@Data
public class UpgradeLogListResponse implements Serializable {

    private static final long serialVersionUID = 1L;


}
