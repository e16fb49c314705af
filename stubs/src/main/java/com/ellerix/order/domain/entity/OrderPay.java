package com.ellerix.order.domain.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/** Stand-in for the order service's payment record entity. */
@Data
@TableName("order_pay")
public class OrderPay implements Serializable {
    @TableId(type = IdType.AUTO)
    private Long id;
    private String tradeNo;
    private String thirdTradeNo;
    private String bankOrderId;
    private String orderNum;
    private Long parkId;
    private String channelId;
    private String payTerminal;
    private Integer payStatus;
    private Integer payWay;
    private Integer payChannel;
    private Integer payAisle;
    private Integer payType;
    /** unix seconds */
    private Long payTime;
    private Long orderTime;
    private Long lastPayTime;
    private Date payDate;
    private String totalPrice;
    private String paidPrice;
    private String discountPrice;
    private BigDecimal balancePrice;
    private BigDecimal refundPrice;
    private Integer refundStatus;
    private String refundFailMsg;
    private Integer isSync;
    private Integer isSonOrderpay;
    private String userAccount;
    private String cardNum;
    private String remark;
    private String redpackRet;
    private String updateUser;
    @TableField(exist = false)
    private List<OrderPayDetail> orderPayDetails;
    @TableField(exist = false)
    private boolean withYzy;
    @TableField(exist = false)
    private BigDecimal packagePrice;
    @TableField(exist = false)
    private String packageId;
    @TableField(exist = false)
    private String yzyOpenId;
    @TableField(exist = false)
    private String openId;
    @TableField(exist = false)
    private String mobileNo;
}
