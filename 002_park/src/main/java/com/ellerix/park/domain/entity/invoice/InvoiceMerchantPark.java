/*
 * Maps ice_invoice_merchant_park rows; parkId here is an Integer, while most entities in this
 * package hold it as a Long.
 */
package com.ellerix.park.domain.entity.invoice;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * 商户-停车场关系
 */
@Data
@TableName("ice_invoice_merchant_park")
public class InvoiceMerchantPark implements Serializable {

    @TableId(type = IdType.AUTO)
    private Integer id;

    private Integer parkId;
}
