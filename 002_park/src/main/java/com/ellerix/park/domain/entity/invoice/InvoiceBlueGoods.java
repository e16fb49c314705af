/*
 * Maps ice_invoice_blue_goods rows with a generated Integer key and a string order id.
 */
package com.ellerix.park.domain.entity.invoice;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * 蓝票商品行
 */
@Data
@TableName("ice_invoice_blue_goods")
public class InvoiceBlueGoods implements Serializable {

    @TableId(type = IdType.AUTO)
    private Integer id;

    private String orderId;
}
