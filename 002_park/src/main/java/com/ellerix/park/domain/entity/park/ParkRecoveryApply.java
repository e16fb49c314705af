/*
 * Maps ice_park_recovery_apply rows covering the application itself (type, pay model, charge,
 * status), its opening (open status, by whom, when) and the service period held as yyyy-MM-dd
 * text.
 */
package com.ellerix.park.domain.entity.park;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 欠费追缴服务申请，起止日期为 yyyy-MM-dd 文本
 */
@Data
@TableName("ice_park_recovery_apply")
public class ParkRecoveryApply implements Serializable {

    @TableId(type = IdType.AUTO)
    private Long id;

    private Long parkId;

    /**
     * An Integer, while Park keeps institutionId as a Long.
     */
    private Integer institutionId;

    private Integer applyType;

    private Integer payModel;

    /**
     * Compare with compareTo, because equals treats 1.0 and 1.00 as different.
     */
    private BigDecimal serviceCharge;

    private Integer status;

    private Integer openStatus;

    private String openBy;

    private Date openTime;

    /**
     * Text dates, while openTime and applyTime are Date objects.
     */
    private String startTime;

    private String endTime;

    private String orderNum;

    private Date applyTime;

    private String operator;
}
