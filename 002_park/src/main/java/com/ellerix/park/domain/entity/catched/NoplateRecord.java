/*
 * Maps ice_noplate_record rows that tie a unionId and a plate number to a park code, an entry
 * channel and an exit channel.
 */
package com.ellerix.park.domain.entity.catched;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 无牌车进出记录
 */
@Data
@TableName("ice_noplate_record")
public class NoplateRecord implements Serializable {

    @TableId(type = IdType.AUTO)
    private Long id;

    private String unionId;

    private String plateNum;

    private String parkCode;

    private Integer type;

    private Integer status;

    /**
     * Channel ids are strings here, while LcdShow and LedShow hold channelId as a Long.
     */
    private String enterChannelId;

    private String exitChannelId;

    private Integer isMaster;

    private Date createTime;

    /**
     * Dates, unlike the second-based Long entry times in MadePlate and CarClean.
     */
    private Date enterTime;

    private Date exitTime;
}
