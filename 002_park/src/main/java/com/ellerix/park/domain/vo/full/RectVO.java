/*
 * Lombok @Data gives the four int edges accessors; each reads 0 until set.
 */
package com.ellerix.park.domain.vo.full;

import lombok.Data;

/**
 * 抓拍图中的矩形区域，像素坐标
 */
@Data
public class RectVO {
	private int left;
	private int top;
	private int right;
	private int bottom;
}
