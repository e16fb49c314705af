/*
 * Maps ice_invoice_trade rows, each linking a trade number to a string order id.
 */
package com.ellerix.park.domain.entity.invoice;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * 发票对应的停车交易
 */
@Data
@TableName("ice_invoice_trade")
public class InvoiceTrade implements Serializable {

    @TableId(type = IdType.AUTO)
    private Integer id;

    private String tradeNo;

    private String orderId;
}
