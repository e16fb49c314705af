package com.ellerix.cloudcenter.domain.parkvip;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * Stand-in for the cloud centre's privilege totals and purchasable counts row.
 */
@Data
@TableName("ice_vip_equities_count")
public class VipEquitiesCount implements Serializable {

    @TableId(type = IdType.AUTO)
    private Long id;

    private String parkCode;

    private String plateNum;

    private Integer type;

    private Date createTime;
}
