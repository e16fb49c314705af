/*
 * Describes one detected plate in PlateResultVO's plates list, with its text, position, width and
 * image paths or content.
 */
package com.ellerix.park.domain.vo.full;

import com.alibaba.fastjson2.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

@Data
public class PlateVO {
	private int color;
	private int clipImgSize;
	@JsonProperty("image_path")
	@JSONField(name = "image_path")
	private String imagePath;

	private String content;
	private String license;
	@JsonProperty("plate_width")
	@JSONField(name = "plate_width")
	private int plateWidth;
	private PosVO pos;
	private int type;
	/**
	 * Renamed for both parsers, while binimageSize below keeps its field name.
	 */
	@JsonProperty("binimg_path")
	@JSONField(name = "binimg_path")
	private String binimgPath;
	@JsonProperty("binimg_content")
	@JSONField(name = "binimg_content")
	private String binimgContent;
	private int binimageSize;
	@JsonProperty("is_danger")
	@JSONField(name = "is_danger")
	private int isDanger;
}
