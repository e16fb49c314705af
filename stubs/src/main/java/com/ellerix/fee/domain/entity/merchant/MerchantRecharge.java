package com.ellerix.fee.domain.entity.merchant;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/** Stand-in for the fee service's merchant recharge entity. */
@Data
@TableName("merchant_recharge")
public class MerchantRecharge implements Serializable {
    @TableId(type = IdType.AUTO)
    private Integer id;
    private BigDecimal rechargePrice;
    private Long merchantId;
    private Integer rechargeType;
    private Date createTime;
    private Integer payAisle;
    private String tradeNo;
    private String outTradeNo;
    private Integer payWay;
    private Integer refundStatus;
    private String refundFailMsg;
}
