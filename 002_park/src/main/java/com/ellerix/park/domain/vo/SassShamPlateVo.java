/*
 * Carries the detail of one suspected fake-plate alarm. Beyond the page row's fields it adds entry
 * time, parking duration, entry channel, and image addresses for both the flagged and related
 * plates. It has no Excel annotations. Entry time and duration are held as strings, while
 * alarmTime stays a Date.
 */
package com.ellerix.park.domain.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.Date;

/**
 * 可疑虚假车辆
 *
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class SassShamPlateVo implements Serializable {

    /**
     * Record key; unlike the page row, there is no park id field, only the park name.
     */
    private Long id;

    /**
     * 入场流水号
     */
    private String orderNum;

    /**
     * 车场名称
     */
    private String parkName;

    /**
     * 进场时间
     */
    private String enterTime;

    /**
     * 车牌号
     */
    private String plateNum;

    /**
     * 停车时长
     */
    private String parkTime;

    /**
     * 车辆类型(1-临时车、2-月卡车、3-特殊车辆)
     */
    private Integer type;

    /**
     * 报警时间
     */
    private Date alarmTime;

    /**
     * 报警通道名称
     */
    private String channelName;

    /**
     * 关联车牌号
     */
    private String relPlateNum;

    /**
     * 车辆图片地址
     */
    private String carImage;

    /**
     * 关联车牌图片
     */
    private String relCarImage;

    /**
     * 入场通道
     */
    private String enterNo;

    /**
     * 状态
     */
    private Integer serviceStatus;

    /**
     * 是否含有子记录
     */
    private Integer hasSon;

}
