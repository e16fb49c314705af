/*
 * Maps ice_invoice_usercache rows, which keep an invoice title, tax number and email for each
 * unionId.
 */
package com.ellerix.park.domain.entity.catched;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * 开票用户缓存
 */
@Data
@TableName("ice_invoice_usercache")
public class InvoiceUsercache implements Serializable {

    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * The only field here that identifies the user the cached invoice details belong to.
     */
    private String unionId;

    private String invoiceTitle;

    private String taxNumber;

    private String email;
}
