/*
 * Request input for subscribed cars, mirroring FamilyCar's editable fields plus the operator name
 * and paging.
 */
package com.ellerix.park.domain.request.family;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 订阅车辆的新增与查询参数，充值时长以小时计
 */
@Data
public class FamilyCarParam implements Serializable {

    private List<Long> parkIds;

    private Long parkId;

    private String plateNum;

    private String name;

    private String phone;

    private String address;

    private String rechargeMonth;

    private Date beginTime;

    private Date endTime;

    /**
     * Hours, while FamilyCar stores seconds: 2 hours here becomes 2 × 3600 = 7200.
     */
    private Integer rechargeDuration;

    private String userName;

    /**
     * Defaults apply only when no value arrives; an explicit null replaces them.
     */
    private Integer pageNum = 1;

    private Integer pageSize = 10;
}
