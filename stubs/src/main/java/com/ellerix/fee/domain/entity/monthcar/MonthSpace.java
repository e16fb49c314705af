package com.ellerix.fee.domain.entity.monthcar;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/** Stand-in for the fee service's month space entity. */
@Data
@TableName("month_space")
public class MonthSpace implements Serializable {
    private Long monthId;
    private String spaceNum;
}
