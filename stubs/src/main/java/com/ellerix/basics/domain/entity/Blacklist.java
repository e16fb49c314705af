package com.ellerix.basics.domain.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/** Stand-in for the basics service's blacklist entry entity. */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("blacklist")
public class Blacklist implements Serializable {
    @TableId(type = IdType.AUTO)
    private Integer id;
    private Long parkId;
    private String plate;
    private String owner;
    private Integer carType;
    private Integer type;
    private Integer status;
    private Integer operateType;
    private Integer repeatNumbers;
    private String operAccount;
}
