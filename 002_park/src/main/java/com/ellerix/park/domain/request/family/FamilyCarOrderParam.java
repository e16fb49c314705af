/*
 * Query input with paging defaults of page 1 and size 10, filtering by a single park, a list of
 * parks, and a plate.
 */
package com.ellerix.park.domain.request.family;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * 订阅车辆费用清单查询参数
 */
@Data
public class FamilyCarOrderParam implements Serializable {

    /**
     * Both a list and a single parkId exist, so callers may set either one.
     */
    private List<Long> parkIds;

    private Long parkId;

    private String plateNum;

    private Integer pageNum = 1;

    private Integer pageSize = 10;
}
