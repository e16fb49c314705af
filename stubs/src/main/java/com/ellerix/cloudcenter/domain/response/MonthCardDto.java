package com.ellerix.cloudcenter.domain.response;

import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the cloud centre's month card of a plate.
 */
@Data
public class MonthCardDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cardId;
    private String plateNum;
    private String startDate;
    private String endDate;
    private Integer cardStatus;
}
