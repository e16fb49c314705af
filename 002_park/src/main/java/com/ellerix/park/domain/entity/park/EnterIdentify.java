/*
 * Serializable entry-recognition event for a vehicle at a park channel, holding the plate,
 * channel, reason type, timestamp and image links; Lombok supplies a builder, accessors, equals,
 * hashCode and both constructors.
 */
package com.ellerix.park.domain.entity.park;

import com.ellerix.common.annotation.NotNull;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@NoArgsConstructor
@AllArgsConstructor
@Data
@Builder
public class EnterIdentify implements Serializable {
    private Long parkId;
    private String parkCode;
    @NotNull
    private String plateNum;
    @NotNull
    private Integer type;
    @NotNull
    private String channelCode;
    @NotNull
    private String channelName;
    @NotNull
    private Integer reasonType;
    @NotNull
    private Long timestamp;
    private String enterUrl;
    /**
     * 车牌颜色
     */
    private String plateColor;
    // 入场车辆图片
    private String carImage;
    // 入场车牌图片
    private String plateImage;
}
