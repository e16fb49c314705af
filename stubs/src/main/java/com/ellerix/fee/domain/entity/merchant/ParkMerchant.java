package com.ellerix.fee.domain.entity.merchant;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

/** Stand-in for the fee service's park merchant entity. */
@Data
@TableName("park_merchant")
public class ParkMerchant implements Serializable {
    private Long parkId;
    private BigDecimal balance;
    @TableId(type = IdType.AUTO)
    private Integer id;
    private Integer spaceNum;
    private String name;
}
