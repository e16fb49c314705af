package com.ellerix.park.domain.entity.family;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.util.Date;

/**
 * 
 *	@ClassName 	FamilyCarCfg.java
 *	功能描述   	家庭车配置实体
 */
@Data
@TableName("ice_family_car_cfg")
public class FamilyCarCfg {

	/**
	 * 主键ID
	 */
	@TableId(type = IdType.AUTO)
	private Long id;
	/**
	 * 车场ID
	 */
	private Long parkId;
	/**
	 * 用户名称
	 */
	private String userName;
	/**
	 * 充值时长
	 */
	private Integer rechargeDuration;
	/**
	 * 自动充值日期
	 */
	private Date autoRechargeDate;
	/**
	 * 是否清零时长
	 */
	private Integer isClearTime;
	/**
	 * 操作时间
	 */
	private Date operationTime;
	
}
