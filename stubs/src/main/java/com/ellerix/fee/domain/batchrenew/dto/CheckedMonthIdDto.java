package com.ellerix.fee.domain.batchrenew.dto;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the fee service's checked month id data. */
@Data
public class CheckedMonthIdDto implements Serializable {
    private Long parkId;
    private List<Long> monthIds;
    private Integer cardStatus;
    private Long monthId;
    private Long groupId;
}
