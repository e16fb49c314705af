/*
 * Maps ice_park_extra rows with Integer key and Integer parkId.
 */
package com.ellerix.park.domain.entity.park;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * 停车场扩展信息
 */
@Data
@TableName("ice_park_extra")
public class ParkExtra implements Serializable {

    @TableId(type = IdType.AUTO)
    private Integer id;

    private Integer parkId;
}
