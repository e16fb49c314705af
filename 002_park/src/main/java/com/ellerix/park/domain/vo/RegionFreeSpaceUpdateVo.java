/*
 * Serializable value pairing a parking region's id and type with a space count.
 */
package com.ellerix.park.domain.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

import java.io.Serializable;

/**
 * No no-argument constructor; num is a primitive int, so it is never null and defaults to zero.
 */
@Data
@Builder
@AllArgsConstructor
public class RegionFreeSpaceUpdateVo implements Serializable {
    /**
     * 车场区域编号
     */
    private Long regionId;

    /**
     * 区域类型
     */
    private Integer type;

    /**
     * 车位数量
     */
    private int num;
}
