/*
 * Serializable log entry for one message code tied to a park, aisle code and device number, with
 * Lombok adding getters, setters and toString.
 */
package com.ellerix.park.domain.entity.park;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;
import java.util.Date;

@Setter
@Getter
@ToString
public class ParkCallLog implements Serializable {
    private Long id;
    private String messageCode;
    private Long parkId;
    private String aisleCode;
    private String deviceNumber;
    // 通道方向 1:入口；2：出口
    private Integer direction;
    private Integer status;
    //记录的业务时间(时间戳)
    private Long callTime;
    private String remark;
    /**
     * These audit dates are Date objects, while callTime holds its time as a numeric timestamp.
     */
    private Date createTime;
    private Date updateTime;
    private String operAccount;
    //0:NCPP;1:波斯特
    private Integer channelType;
}
