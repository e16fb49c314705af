package com.ellerix.cloudcenter.domain.parkvip;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * Stand-in for the cloud centre's privilege-to-user row.
 */
@Data
@TableName("ice_park_vip_user")
public class ParkVipUser implements Serializable {

    @TableId(type = IdType.AUTO)
    private Long id;

    private Long parkVipId;

    private Integer userId;

    private Integer authStatus;

    private Boolean setPhone;

    private Integer status;

    private Date createTime;

    private Date updateTime;
}
