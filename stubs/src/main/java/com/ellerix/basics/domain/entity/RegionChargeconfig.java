package com.ellerix.basics.domain.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/** Stand-in for the basics service's region charge plan binding entity. */
@Data
@TableName("region_chargeconfig")
public class RegionChargeconfig implements Serializable {
    @TableId(type = IdType.AUTO)
    private Long id;
    private Long parkId;
    private Long regionId;
    /** 0 默认 1 新能源 3 蓝牌 4 黄牌 6 储值卡 7 纯电动 8 节假日 9 节假日新能源 */
    private Integer licensePlateType;
    private String billtypecode;
    private Integer enabled;
    private Integer holidayType;
    private Integer isIncludeWeekends;
    private Integer isNewenergyIncludeWeekends;
}
