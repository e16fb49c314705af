package com.ellerix.fee.domain.entity.storecard;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

/** Stand-in for the fee service's store card entity. */
@Data
@TableName("store_card")
public class StoreCard implements Serializable {
    @TableId(type = IdType.AUTO)
    private Long id;
    private Long parkId;
    private String plateNum;
    private BigDecimal balance;
    private Integer status;
    private String cardsNum;
    private Integer type;
}
