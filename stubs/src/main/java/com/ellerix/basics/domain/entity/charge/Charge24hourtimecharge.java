package com.ellerix.basics.domain.entity.charge;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/** Stand-in for the basics service's 24-hour-by-time charge rule entity. */
@Data
@TableName("charge_24hourtimecharge")
public class Charge24hourtimecharge implements Serializable {
    @TableId(type = IdType.AUTO)
    private Long id;
    private String billtypecode;
    private Integer billmethod;
    private Integer freetime;
    private Integer isFreetimeOnce;
}
