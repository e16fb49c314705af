package com.ellerix.park.domain.entity.park;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * 存放第三方车场id以及APPID
 *
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ThirdParkMessage implements Serializable {

	/**
	 * 第三方车场id
	 */
	private String thirdParkId;
	
	/**
	 * 第三方车场appId
	 */
	private String appId;
}
