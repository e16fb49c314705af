package com.ellerix.cloudcenter.domain.parkvip;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * Stand-in for the cloud centre's park privilege row.
 */
@Data
@TableName("ice_vip_equities")
public class VipEquities implements Serializable {

    @TableId(type = IdType.AUTO)
    private Long id;
}
