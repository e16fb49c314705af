package com.ellerix.cloudcenter.domain.response.pnc;

import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the cloud centre's ETC permission reply to a PNC park (etcPay 1 allowed).
 */
@Data
public class EtcPermissionResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer etcPay;
}
