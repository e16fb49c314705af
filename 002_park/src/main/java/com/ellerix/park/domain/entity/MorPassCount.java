/*
 * Maps ice_mor_pass_count rows keyed by a generated id and linked to a park and a device serial
 * number.
 */
package com.ellerix.park.domain.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * 相机通行计数
 */
@Data
@TableName("ice_mor_pass_count")
public class MorPassCount implements Serializable {

    @TableId(type = IdType.AUTO)
    private Long id;

    private Long parkId;

    private String serialNumber;
}
