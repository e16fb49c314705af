/*
 * Holds a tag id, a region id and a remark, and Lombok adds a builder, an all-fields constructor
 * and an empty constructor.
 */
package com.ellerix.park.domain.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class TagsDto {

    /**
     * 标签id
     */
    private Integer tagId;

    /**
     * 区域id
     */
    private Long regionId;

    /**
     * 备注名称
     */
    private String remark;
}
