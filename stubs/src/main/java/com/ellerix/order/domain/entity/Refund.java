package com.ellerix.order.domain.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/** Stand-in for the order service's refund record (order and merchant refunds). */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("refund")
public class Refund implements Serializable {
    @TableId(type = IdType.AUTO)
    private Long id;
    private Long parkId;
    private Long merchantId;
    private String orderNum;
    private String plateNum;
    private Integer type;
    private Integer refundSource;
    private BigDecimal refundPrice;
    /** 3 退款成功, 4 退款失败 */
    private Integer refundStatus;
    private Integer refundWay;
    private String refundTradeNo;
    private String refundFailMsg;
    private String payTradeNo;
    private Integer payChannel;
    private String payTerminal;
    private Integer payAisle;
    private Date detailTime;
    private String operator;
    private Integer deleted;
    private Date createTime;
    private Date updateTime;
}
