package com.ellerix.order.domain.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/** Stand-in for the order service's parking order entity (one row per car stay). */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Accessors(chain = true)
@TableName("order_info")
public class OrderInfo implements Serializable {
    @TableId(type = IdType.AUTO)
    private Long id;
    private String orderNum;
    private String localOrderNum;
    private Long parkId;
    private Long regionId;
    private String plateNum;
    private String plateNum2;
    /** 车辆类型, PlateTypeEnum type */
    private Integer type;
    private Integer carType;
    private String carDesc;
    /** unix seconds */
    private Long enterTime;
    /** unix seconds */
    private Long exitTime;
    private Long switchTime;
    /** 1 在场, 3 离场, 4 异常离场 */
    private Integer serviceStatus;
    /** OrderOddStatusEnum val */
    private Integer oddStatus;
    private Integer hasSon;
    private Integer noneEnterFlag;
    private String totalPrice;
    private String paidPrice;
    private String discountPrice;
    private BigDecimal balancePrice;
    private BigDecimal refundPrice;
    private String enterChannelId;
    private String exitChannelId;
    private String operAccount;
    private String tradeNo;
    @TableField(exist = false)
    private Boolean isOffline;
    private Date createTime;
}
