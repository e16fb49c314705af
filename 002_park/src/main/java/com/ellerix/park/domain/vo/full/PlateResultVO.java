/*
 * Holds one vehicle plate recognition result as read from JSON. It nests a list of PlateVO records
 * per plate, plus brand, location and timestamp objects. Lombok @Data supplies the accessors,
 * equals, hashCode and toString that both Jackson and fastjson2 bind through.
 */
package com.ellerix.park.domain.vo.full;

import com.alibaba.fastjson2.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ellerix.park.domain.dto.full.CarLocationDTO;
import com.ellerix.park.domain.dto.full.LocationDTO;
import com.ellerix.park.domain.dto.full.TimestampDTO;
import lombok.Data;

import java.util.List;

@Data
public class PlateResultVO {
	private int bright;
	private List<PlateVO> plates;
	private String license;
	/**
	 * Each snake_case key is declared once for Jackson and once for fastjson2. Changing one
	 * annotation without the other makes the two parsers map different keys.
	 */
	@JsonProperty("license_ext_type")
	@JSONField(name = "license_ext_type")
	private int licenseExtType;
	private int carBright;
	private int carColor;
	@JsonProperty("car_brand")
	@JSONField(name = "car_brand")
	private CarBrandVO carBrand;
	@JsonProperty("car_location")
	@JSONField(name = "car_location")
	private CarLocationDTO carLocation;
	@JsonProperty("clean_time")
	@JSONField(name = "clean_time")
	private int cleanTime;
	private int colorType;
	private int colorValue;
	private int confidence;
	private int direction;
	/**
	 * Boolean rather than boolean, so a missing key leaves null, whereas absent int fields read as
	 * 0.
	 */
	@JsonProperty("feature_code")
	@JSONField(name = "feature_code")
	private Boolean featureCode;
	private String imageFragmentPath;
	@JsonProperty("small_image_content")
	@JSONField(name = "small_image_content")
	private String smallImageContent;
	private String imagePath;
	@JsonProperty("full_image_content")
	@JSONField(name = "full_image_content")
	private String fullImageContent;
	@JsonProperty("is_fake_plate")
	@JSONField(name = "is_fake_plate")
	private int isFakePlate;
	/**
	 * The wire key is isoffline with no underscore, unlike the other renamed keys.
	 */
	@JsonProperty("isoffline")
	@JSONField(name = "isoffline")
	private int isOffline;
	private LocationDTO location;
	@JsonProperty("plate_distance")
	@JSONField(name = "plate_distance")
	private int plateDistance;
	@JsonProperty("plate_true_width")
	@JSONField(name = "plate_true_width")
	private int plateTrueWidth;
	private int plateid;
	private TimestampDTO timeStamp;
	private int timeUsed;
	private int triggerType;
	private int type;

	/**
	 * Untyped elements stay in whatever generic form the parser builds.
	 */
	private List<Object> gioouts;
}
