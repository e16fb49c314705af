package com.ellerix.cloudcenter.domain.parkvip;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Stand-in for the cloud centre's privilege product rule row.
 */
@Data
@TableName("ice_vip_product_rule")
public class VipProductRule implements Serializable {

    @TableId(type = IdType.AUTO)
    private Long id;

    private Integer productType;

    private BigDecimal discountAmount;
}
