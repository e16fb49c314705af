package com.ellerix.fee.domain.entity.storecard;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/** Stand-in for the fee service's store card entity. */
@Data
@TableName("store_card")
public class StoreCard implements Serializable {
    private String cardsNum;
    private Integer type;
}
