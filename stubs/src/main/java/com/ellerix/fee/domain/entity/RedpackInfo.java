package com.ellerix.fee.domain.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/** Stand-in for the fee service's redpack info entity. */
@Data
@TableName("redpack_info")
public class RedpackInfo implements Serializable {
    @TableId(type = IdType.AUTO)
    private Long id;
    private Long parkId;
    /** 分 */
    private Integer balance;
}
