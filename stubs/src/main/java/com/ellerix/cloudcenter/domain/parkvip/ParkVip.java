package com.ellerix.cloudcenter.domain.parkvip;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * Stand-in for the cloud centre's park-to-privilege row.
 */
@Data
@TableName("ice_park_vip")
public class ParkVip implements Serializable {

    @TableId(type = IdType.AUTO)
    private Long id;

    private Integer parkId;

    private Long vipId;

    private Long vipRuleId;

    private Integer status;

    private Boolean firstOpen;

    private Integer maxUserNum;

    private Integer dayNum;

    private Date effectiveTime;

    private Date expirationTime;

    private String phoneNum;

    private String linkPhone;

    private String applyName;

    private Date applyTime;

    private Date createTime;

    private Date updateTime;

    public static final Integer MAX_USER = 10;
}
