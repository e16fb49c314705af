/*
 * Holds one vehicle's evidence-video settings and location: four integer service and expiry
 * settings plus the video URL, channel name and plate number, with Lombok generating accessors,
 * constructors and a builder.
 */
package com.ellerix.park.domain.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class EvidenceVideoVO implements Serializable {

    private Integer isOpenRecovery;   // 是否开通视频服务  0-不开通 1-开通
    private Integer hasMorCamera;    //  是否有出口摄像机  1-要求有摄像头  0-要求无摄像头
    private Integer videoExpire;  // 是否开通视频真伪过期  1-过期 0-没有过期
    private Integer timeOutDays;   // 视频过期多少天

    private String videoUrl;
    private String channelName;
    private String plateNum;
}
