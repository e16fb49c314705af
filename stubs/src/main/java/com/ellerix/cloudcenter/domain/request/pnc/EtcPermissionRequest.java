package com.ellerix.cloudcenter.domain.request.pnc;

import com.ellerix.common.annotation.NotNull;
import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's ETC payment permission query from a PNC park. */
@Data
public class EtcPermissionRequest implements Serializable {
    @NotNull
    private String orderId;
}
