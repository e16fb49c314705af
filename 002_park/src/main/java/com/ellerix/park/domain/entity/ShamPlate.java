/*
 * Maps one row of table ice_sham_plate, pairing a vehicle's plate number and image with a related
 * plate number and image, plus the park, order, entry channel, vehicle type and alarm time.
 * Lombok's @Data supplies the accessors, equals and hashCode. The database assigns the id on
 * insert, and MyBatis-Plus insert fill sets createTime. channelCode is carried only in memory and
 * is never read from or written to the table.
 */
package com.ellerix.park.domain.entity;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**  
* @Title: ShamPlate.java
* @Description: 套牌车记录
*/ 
@Data
@TableName("ice_sham_plate")
public class ShamPlate implements Serializable {

	/**
	 * A fixed serial version keeps existing serialized instances readable after a recompile, as
	 * long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
     * 主键ID
     */
    @TableId(value = "id", type = IdType.AUTO)
    private java.lang.Long id;
    
    /**
     * parkId 停车场ID
     */
    private java.lang.Long parkId;

    /**
     * plateNum 车牌号
     */
    private java.lang.String plateNum;

    /**
     * orderNum 订单号
     */
    private java.lang.String orderNum;

    /**
     * Unannotated, so MyBatis-Plus maps it by name, to ex_type under its default
     * camel-to-underscore setting.
     */
    private Integer exType;

    /**
     * 车辆类型
     */
    private java.lang.Integer type;

    /**
     * 报警时间
     */
    private java.util.Date alarmTime;

    /**
     * 车辆入场通道名
     */
    private java.lang.String channelName;
    
    /**
     * relPlateNum 关联车牌号
     */
    private java.lang.String relPlateNum;
    
    /**
     * carImage 车辆图片地址
     */
    private java.lang.String carImage;
    
    /**
     * relCarImage 关联车牌图片地址
     */
    private java.lang.String relCarImage;
    
    /**
     * 创建时间
     */
    @TableField(fill = FieldFill.INSERT)
    private java.util.Date createTime;

    /**
     * 非表字段
     * 渠道编号
     */
    @TableField(exist=false)
    private java.lang.String channelCode;
    
}
