/*
 * Maps ice_park_freespace rows holding, for one park, a total count and two free-space counts,
 * freeSpace and realFreeSpace.
 */
package com.ellerix.park.domain.entity.park;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * 停车场剩余车位
 */
@Data
@TableName("ice_park_freespace")
public class ParkFreespace implements Serializable {

    @TableId(type = IdType.AUTO)
    private Long id;

    private Long parkId;

    private Integer freeSpace;

    private Integer realFreeSpace;

    private Integer totalNum;
}
