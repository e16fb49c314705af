/*
 * Holds device identifiers together with sound, LED text, LCD content and LCD image file values,
 * each read and written under a snake_case JSON key. Every field names the same key for both
 * fastjson and Jackson, so either library gives and accepts the same JSON.
 */
package com.ellerix.park.domain.vo.full.js;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

@Data
public class DeviceInstantNewVO {
    /**
     * Integer rather than int, so a missing key leaves null instead of 0; it is a separate key
     * from the string dev_id below.
     */
    @JSONField(name = "device_id")
    @JsonProperty("device_id")
    private Integer deviceId;
    @JSONField(name = "dev_id")
    @JsonProperty("dev_id")
    private String devId;
    @JSONField(name = "source_dev_id")
    @JsonProperty("source_dev_id")
    private String sourceDevId;
    @JSONField(name = "channel_no")
    @JsonProperty("channel_no")
    private String channelNo;
    @JSONField(name = "sound")
    @JsonProperty("sound")
    private String sound;
    @JSONField(name = "led1_display_data")
    @JsonProperty("led1_display_data")
    private String led1DisplayData;
    @JSONField(name = "led2_display_data")
    @JsonProperty("led2_display_data")
    private String led2DisplayData;
    @JSONField(name = "led3_display_data")
    @JsonProperty("led3_display_data")
    private String led3DisplayData;
    /**
     * Typed as Object, so any JSON value is accepted as is: Jackson yields maps, lists or scalars,
     * while fastjson yields its own JSON objects or arrays.
     */
    @JSONField(name = "lcd_display_data")
    @JsonProperty("lcd_display_data")
    private Object lcdDisplayData;
    @JSONField(name = "lcd2line_display_data")
    @JsonProperty("lcd2line_display_data")
    private Object lcd2lineDisplayData;
    @JSONField(name = "custom_lcd_display_data")
    @JsonProperty("custom_lcd_display_data")
    private Object customLcdDisplayData;
    @JSONField(name = "lcd_logo_file")
    @JsonProperty("lcd_logo_file")
    private String lcdLogoFile;
    @JSONField(name = "lcd_background_file")
    @JsonProperty("lcd_background_file")
    private String lcdBackgroundFile;


}
