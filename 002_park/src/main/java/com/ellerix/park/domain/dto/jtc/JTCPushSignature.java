package com.ellerix.park.domain.dto.jtc;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * 已签约车主
 */
@Data
public class JTCPushSignature {
    /** 服务商编号 */
    @JsonProperty("union_id")
    @Size(max = 24, message = "服务商编号长度不能超过24")
    private String unionId;
    /** 车牌号 */
    @JsonProperty("car_number")
    @NotBlank(message = "车牌号不能为空")
    @Size(max = 20, message = "车牌号长度不能超过20")
    private String plateNum;
    /** 车牌颜色 */
    @JsonProperty("car_color")
    @NotBlank(message = "车牌颜色不能为空")
    @Size(max = 10, message = "车牌颜色长度不能超过10")
    private String plateColor;
    /** 停车场编码 */
    @JsonProperty("park_id")
    @NotBlank(message = "车场编码不能为空")
    @Size(max = 32, message = "车场编码长度不能超过32")
    private String jtcParkId;
    /** 是否捷停车计费 */
    @JsonProperty("is_jtc_calc")
    @NotNull(message = "是否捷停车计费")
    private Integer isJtcCalc;
    /** 出场语音播放的字符串 */
    @JsonProperty("out_sound_text")
    private String outSoundText;
    /** 出场显示屏字符串 */
    @JsonProperty("out_screen_text")
    private String outScreenText;
    /** 订单开始时间 */
    @JsonProperty("order_begin_time")
    private String orderBeginTime;
    /** 订单结束时间 */
    @JsonProperty("order_end_time")
    private String orderEndTime;
    /** 开始时间 */
    @JsonProperty("begin_time")
    private String beginTime;
    /** 结束时间 */
    @JsonProperty("end_time")
    private String endTime;
}
