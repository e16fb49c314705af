package com.ellerix.cloudcenter.domain.parkvip;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * Stand-in for the cloud centre's custom privilege row.
 */
@Data
@TableName("ice_vip")
public class Vip implements Serializable {

    @TableId(type = IdType.AUTO)
    private Long id;

    private Integer targetType;

    private Integer status;
}
