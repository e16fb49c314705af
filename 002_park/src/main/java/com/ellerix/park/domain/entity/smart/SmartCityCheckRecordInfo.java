/*
 * Holds one reconciliation record for a parking site and date, with Lombok @Data generating
 * accessors, equals, hashCode and toString.
 */
package com.ellerix.park.domain.entity.smart;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 智慧城市 对账信息表
 * 
 */
@Data
public class SmartCityCheckRecordInfo implements Serializable{

	/**
	 * Uncommented Integer counter; like every field here it stays null until set.
	 */
	private Integer photoMark;
	
	/**
	 * 无牌车账面数
	 */
	private Integer accountMark;
	
	/**
	 * 对账日期
	 */
	private String checkDate;
	
	/**
	 * 车场编号
	 */
	private String parkingCode;
	
	/**
	 * 创建时间
	 */
	private Date createTime;
	
	/**
	 * 更新时间
	 */
	private Date updateTime;
}
