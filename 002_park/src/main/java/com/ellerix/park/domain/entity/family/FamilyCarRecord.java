/*
 * Maps ice_family_car_record. Each row repeats FamilyCar's data columns, links back through carId,
 * and adds who made the change and when, so later edits to the car leave old records unchanged.
 */
package com.ellerix.park.domain.entity.family;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 亲情车操作记录，保存操作时亲情车的快照
 */
@Data
@TableName("ice_family_car_record")
public class FamilyCarRecord implements Serializable {

    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * The same Long type as FamilyCar's generated key.
     */
    private Long carId;

    private Long parkId;

    private String plateNum;

    private String name;

    private String phone;

    private String address;

    private String rechargeMonth;

    private Date beginTime;

    private Date endTime;

    private Integer rechargeDuration;

    private Integer elapsedDuration;

    private Integer remainingDuration;

    private Integer processStatus;

    private Integer status;

    private String operator;

    private Date operatorTime;
}
