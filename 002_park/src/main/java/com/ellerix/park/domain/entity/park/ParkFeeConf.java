/*
 * Serializable bean holding one park's highest payable fee amount plus record timestamps, with
 * Lombok-generated accessors and toString.
 */
package com.ellerix.park.domain.entity.park;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * fee配置（最高支付金额）
 *
 */
@Getter
@Setter
@ToString
public class ParkFeeConf implements Serializable {

	private  Long id;

	private  Integer parkId;

	/**
	 *最高金额
	 */
	private BigDecimal maxAmount ;

	private Date createTime;
	private Date updateTime;

}
