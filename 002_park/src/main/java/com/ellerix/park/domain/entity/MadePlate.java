/*
 * Maps ice_made_plate rows, each pairing a recognised plate and its reliability with a replacement
 * plate, an image and an operator.
 */
package com.ellerix.park.domain.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * 手工车牌记录，入场时间为秒级时间戳
 */
@Data
@TableName("ice_made_plate")
public class MadePlate implements Serializable {

    @TableId(type = IdType.AUTO)
    private Long id;

    private Long parkId;

    private String orderNum;

    private String plateNum;

    private String newPlateNum;

    private Integer plateReliability;

    /**
     * Seconds, whereas Date.getTime() uses milliseconds, so multiply by 1000 before passing it to
     * new Date(long).
     */
    private Long enterTime;

    private String image;

    /**
     * Kept as text, unlike the Date createTime fields of most other entities here.
     */
    private String createTime;

    private String operAccount;

    private Integer status;
}
