/*
 * Maps ice_p2c_enex rows holding a park, a plate number and a fee.
 */
package com.ellerix.park.domain.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * 端云出入场记录
 */
@Data
@TableName("ice_p2c_enex")
public class P2cEnex implements Serializable {

    @TableId(type = IdType.AUTO)
    private Long id;

    private Long parkId;

    private String plateNum;

    /**
     * A Double, a binary floating-point type, so decimal amounts such as 0.1 are stored only
     * approximately.
     */
    private Double fee;
}
