package com.ellerix.fee.domain.entity.merchant;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/** Stand-in for the fee service's merchant discount entity. */
@Data
@TableName("merchant_discount")
public class MerchantDiscount implements Serializable {
    @TableId(type = IdType.AUTO)
    private Long id;
    private Long parkId;
    private Long merchantId;
    private String name;
    private Integer deductType;
    private Integer type;
    private Integer disDeductValue;
}
