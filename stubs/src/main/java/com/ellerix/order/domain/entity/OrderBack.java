package com.ellerix.order.domain.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/** Stand-in for the order service's reverse-driving (back) event of an order. */
@Data
@TableName("order_back")
public class OrderBack implements Serializable {
    @TableId(type = IdType.AUTO)
    private Long id;
    private String eventId;
    private String orderNum;
    private Long parkId;
    private String plateNum;
    private Long enterTime;
    private Long exitTime;
    private Long backStartTime;
    private Long backEndTime;
    private String videoId;
    private Long channelId;
    private String channelName;
    private Integer inandoutType;
    private Integer eventSource;
    private Date createTime;
}
