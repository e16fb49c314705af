package com.ellerix.fee.domain.batchrenew.dto;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the fee service's count card status data. */
@Data
public class CountCardStatusDto implements Serializable {
    private Integer validCardCount;
    private Integer pendingCardCount;
    private Integer expiredCardCount;
    private List<Long> refundCardIds;
    private Integer refundCardCount;
    private List<Long> frozenCardIds;
    private Integer frozenCardCount;
    private List<Long> pauseCardIds;
    private Integer pauseCardCount;
    private Integer totalCardCount;
}
