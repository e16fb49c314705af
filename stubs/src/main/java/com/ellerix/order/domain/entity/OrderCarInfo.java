package com.ellerix.order.domain.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;

/** Stand-in for the order service's car details of an order (images, lanes, operators). */
@Data
@Accessors(chain = true)
@TableName("order_car_info")
public class OrderCarInfo implements Serializable {
    @TableId(type = IdType.AUTO)
    private Long id;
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
    private String remark;
    private String tags;
}
