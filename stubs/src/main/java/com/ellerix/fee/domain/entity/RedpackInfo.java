package com.ellerix.fee.domain.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/** Stand-in for the fee service's redpack info entity. */
@Data
@TableName("redpack_info")
public class RedpackInfo implements Serializable {
    private Integer balance;
}
