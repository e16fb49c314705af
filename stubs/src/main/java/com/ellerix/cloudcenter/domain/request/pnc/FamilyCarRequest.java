package com.ellerix.cloudcenter.domain.request.pnc;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's family car free time setting sent to a PNC park. */
@Data
public class FamilyCarRequest implements Serializable {
    private Long id;
    private Integer operationType;
    private String plateNum;
    private String startDate;
    private String endDate;
    private Integer duration;
}
