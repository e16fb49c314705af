package com.ellerix.basics.domain.entity.park;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/** Stand-in for the basics service's base park entity, extended by the service's Park. */
@Data
@TableName("park")
public class BasePark implements Serializable {
    @TableId(type = IdType.AUTO)
    private Long id;
    private String parkCode;
}
