/*
 * Filter and paging criteria: park and institution id lists, a month range as strings, page number
 * and size, none validated.
 */
package com.ellerix.park.domain.request;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class ParkRecoverySettleQuery implements Serializable {

    private List<Long> parkId;

    private List<Integer> institutionId;

    private String startMonth;

    private String endMonth;

    private Integer pageNo;

    private Integer pageSize;
}
