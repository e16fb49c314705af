/*
 * Request body for a family-car configuration: a required park, monthly recharge duration and
 * month-end clear flag, plus an optional park list, user-name filter and paging that starts at
 * page 1 of 10.
 */
package com.ellerix.park.domain.request.family;

import java.util.Date;
import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class FamilyCarCfgParam {
    private List<Long> parkIds;

    @NotNull(message = "车场不能为空")
    private Long parkId;
    /**
     * 每月自动充值时长
     */
    @NotNull(message = "每月自动充值不能为空")
    private Integer rechargeDuration;
    /**
     * 自动充值日期
     */
    private Date autoRechargeDate;
    /**
     * 月末清零充值时长
     */
    @NotNull(message = "月末清零充值时长不能为空")
    private Integer isClearTime;

    private Integer pageNum = 1;
    private Integer pageSize = 10;

    private String userName;
}
