package com.ellerix.fee.domain.batchrenew.vo;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the fee service's count card status request. */
@Data
public class CountCardStatusVo implements Serializable {
    private Long parkId;
    private List<Long> monthIds;
}
