/*
 * Maps ice_park_advert rows that carry both an Integer parkId and a string parkCode.
 */
package com.ellerix.park.domain.entity.park;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * 停车场广告
 */
@Data
@TableName("ice_park_advert")
public class ParkAdvert implements Serializable {

    @TableId(type = IdType.AUTO)
    private Long id;

    private Integer parkId;

    private String parkCode;
}
