package com.ellerix.order.domain.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;

/** Stand-in for the order service's order track point (an enter/exit passing). */
@Data
@Accessors(chain = true)
@TableName("order_track")
public class OrderTrack implements Serializable {
    @TableId(type = IdType.AUTO)
    private Long id;
    private String orderNum;
    private Long parkId;
    private String plateNum;
    private Integer type;
    private Long regionId;
    private Integer regionType;
    private Integer recordType;
    private Integer inoutEvent;
    private String channelName;
    private Long enexTime;
    private String image;
    private String operAccount;
    private Integer exTerminal;
}
