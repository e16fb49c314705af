package com.ellerix.cloudcenter.domain.request.pnc;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/** Stand-in for the cloud centre's shared-space car status sent to a PNC park. */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CarSpaceStatusRequest implements Serializable {
    private String plateNum;
    private Integer type;
    private Long time;
    private Integer enterExitType;
}
