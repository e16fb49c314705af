package com.ellerix.cloudcenter.domain.response.pnc;

import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the cloud centre's park status reply to a PNC park: the cloud time.
 */
@Data
public class ParkStatusResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long time;
}
