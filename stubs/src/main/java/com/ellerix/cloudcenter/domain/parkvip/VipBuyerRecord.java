package com.ellerix.cloudcenter.domain.parkvip;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Stand-in for the cloud centre's privilege purchase row.
 */
@Data
@TableName("ice_vip_buyer_record")
public class VipBuyerRecord implements Serializable {

    @TableId(type = IdType.AUTO)
    private Long id;

    private Integer parkId;

    private Integer userId;

    private Long vipId;

    private Long vipRuleId;

    private String tradeNo;

    private String outTradeNo;

    private BigDecimal amount;

    private Integer payWay;

    private Date orderTime;

    private Date expirationTime;

    private String remark;

    private Date createTime;
}
