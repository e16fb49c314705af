package com.ellerix.basics.domain.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.time.LocalDate;

/** Stand-in for the basics service's holiday and weekend calendar entity. */
@Data
@TableName("not_work_day")
public class NotWorkDay implements Serializable {
    @TableId(type = IdType.AUTO)
    private Long id;
    private LocalDate ymd;
    /** 1 节假日 2 周末 */
    private Integer dateType;

    public static final Integer DATE_TYPE_HOLIDAY = 1;
    public static final Integer DATE_TYPE_WEEKEND = 2;
}
