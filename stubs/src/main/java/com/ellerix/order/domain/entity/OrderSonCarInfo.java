package com.ellerix.order.domain.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/** Stand-in for the order service's car details of a sub-order. */
@Data
@TableName("order_son_car_info")
public class OrderSonCarInfo implements Serializable {
    @TableId(type = IdType.AUTO)
    private Long id;
    private Long orderSonId;
    private String orderNum;
    private String plateColor;
    private Integer regionType;
    private String enterChannelId;
    private String enterNo;
    private String enterImage;
    private String smallEnterImage;
    private Integer enterReliability;
    private Integer enterWay;
    private Integer enterTerminal;
    private String enterOperAccount;
    private String exitChannelId;
    private String exitNo;
    private String exitImage;
    private String smallExitImage;
    private Integer exitReliability;
    private Integer exitWay;
    private Integer exitTerminal;
    private String exitOperAccount;
    private String exitRemark;
}
