package com.ellerix.basics.domain.entity.device;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/** Stand-in for the basics service's PNC park heartbeat entity. */
@Data
@TableName("heartbeat")
public class Heartbeat implements Serializable {
    @TableId(type = IdType.AUTO)
    private Long id;
    private Long parkId;
    private String deviceNo;
    private Long serverTime;
    private Long localTime;
    private String versionNum;
}
