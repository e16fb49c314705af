package com.ellerix.cloudcenter.domain.response;

import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the cloud centre's base of a channel's current car record, with the park's data collection mode.
 */
@Data
public class EnexCarInfoBaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer dataCollection;
}
