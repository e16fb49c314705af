/*
 * Holds one row of the ice_park_package_order table, mapped by MyBatis-Plus, with Lombok
 * generating the getters, setters and toString.
 */
package com.ellerix.park.domain.entity.jtc;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.util.Date;

/**
 * Lombok's equals and hashCode use every field, including id, so an order's hash changes once its
 * id is set.
 */
@Data
@TableName("ice_park_package_order")
public class ParkPackageOrder {

    /**
     * The database's auto-increment column supplies the key, so a new order needs no id before
     * insert.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;
    private String unionId;
    private String orderNum;
    private Long parkId;
    private String jtcParkId;
    private String packageId;
    private String spaceId;
    private String plateNum;
    private String plateColor;
    private Date orderBeginTime;
    private Date orderEndTime;
    private Integer payAmt;
    private Integer totalAmt;
    private Integer dicountAmt;
    private Date placeOrderTime;
    private Date payTime;
    private String transactionId;
    private String payType;
    private Integer status;
    private Integer refundStatus;
    private Integer refundAmt;
    private Date refundTime;
    private Date updateTime;
    private Date createTime;

}
