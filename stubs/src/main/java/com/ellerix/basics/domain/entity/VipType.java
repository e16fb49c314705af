package com.ellerix.basics.domain.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/** Stand-in for the basics service's VIP type entity. */
@Data
@TableName("vip_type")
public class VipType implements Serializable {
    @TableId(type = IdType.AUTO)
    private Long id;
    private String name;
    private Integer type;
    private String amount;
}
