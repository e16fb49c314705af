/*
 * Maps ice_channel_dualcamera rows, each tied to a park and a channel code, plus a serial number
 * and a free-text parameter column.
 */
package com.ellerix.park.domain.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * 双摄通道上报记录
 */
@Data
@TableName("ice_channel_dualcamera")
public class ChannelDualcamera implements Serializable {

    @TableId(type = IdType.AUTO)
    private Long id;

    private Long parkId;

    private Integer enexType;

    private String channelCode;

    /**
     * Boxed Boolean, so the value can be null as well as true or false.
     */
    private Boolean msType;

    private String serialNumber;

    private String parameter;
}
