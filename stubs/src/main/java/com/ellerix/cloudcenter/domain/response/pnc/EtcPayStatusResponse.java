package com.ellerix.cloudcenter.domain.response.pnc;

import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the cloud centre's ETC pay status reply to a PNC park.
 */
@Data
public class EtcPayStatusResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer payStatus;
}
