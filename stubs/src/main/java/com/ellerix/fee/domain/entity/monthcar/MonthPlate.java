package com.ellerix.fee.domain.entity.monthcar;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/** Stand-in for the fee service's month plate entity. */
@Data
@TableName("month_plate")
public class MonthPlate implements Serializable {
    private String plateNum;
    private Long monthId;
    private Long parkId;
}
