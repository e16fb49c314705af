/*
 * Maps ice_remote_pay rows that record an order's trade number, its three amounts in yuan held as
 * text, the payment way, channel and status, and the payment time.
 */
package com.ellerix.park.domain.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * 远程开闸收费记录，金额为元的文本
 */
@Data
@TableName("ice_remote_pay")
public class RemotePay implements Serializable {

    @TableId(type = IdType.AUTO)
    private Long id;

    private Long parkId;

    private String orderNum;

    private String tradeNo;

    /**
     * Text rather than a number; parsing with new BigDecimal keeps a value such as "0.10" exact,
     * which a double cannot guarantee.
     */
    private String totalPrice;

    private String paidPrice;

    private String discountPrice;

    private Integer payWay;

    private Integer payChannel;

    private Integer payStatus;

    /**
     * A Long timestamp, unlike the Date fields used in several other entities.
     */
    private Long payTime;

    private String channelId;
}
