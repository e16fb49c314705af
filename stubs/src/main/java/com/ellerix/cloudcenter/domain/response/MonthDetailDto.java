package com.ellerix.cloudcenter.domain.response;

import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the cloud centre's month card state of a plate in a region.
 */
@Data
public class MonthDetailDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private MonthType monthType;

    public enum MonthType {
        月卡车,
        过期月卡车
    }
}
