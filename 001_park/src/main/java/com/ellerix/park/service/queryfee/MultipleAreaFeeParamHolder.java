/*
 * Extends the fee parameter holder for a park inside a park. The inherited fields keep the outer
 * area's state, while the inner-prefixed fields add the inner area's span, month-card rules,
 * charge config and fee result, so one holder carries both areas through the fee chain.
 */
package com.ellerix.park.service.queryfee;

import com.ellerix.basics.domain.entity.park.ParkChargeconfig;
import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.cloudcenter.domain.request.QueryOrderFeeRequest;
import com.ellerix.cloudcenter.domain.response.QueryOrderFeeResponse;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.park.domain.entity.park.Park;

import java.util.Set;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 【场中场】查询计费参数holder: 外场参数沿用父类, 内场参数以inner开头
 */
@Getter
@Setter
@ToString(callSuper = true)
public class MultipleAreaFeeParamHolder extends FeeParamHolder {

    /** 主订单区域 */
    private Long regionId;

    /** 外场停车时长(秒) */
    private Long outParkTime;

    /** 外场月卡免费, 仍需计算内场 */
    private boolean outContinue;

    /** 内场免费, 跳过内场计费 */
    private boolean innerContinue;

    /** 内场计费开始、结束时间与时长(秒) */
    private Long innerStartTime;
    private Long innerEndTime;
    private Long innerParkTime;

    /** 内场vip计费规则id */
    private Integer innerVipBillId;

    /** 内场月卡计费规则id */
    private Set<Integer> innerBillIdList;

    /** 内场分时段月卡参数 */
    private boolean innerCsMonthCarFee;
    /**
     * These mirror MonthFeeDto's split-period fields, kept separately for the inner area.
     */
    private int innerCsFeeType;
    private String innerCsStartTime;
    private String innerCsEndTime;
    private Long innerCsSwitchTime;

    /** 内场计费规则 */
    private ParkChargeconfig innerParkChargeconfig;

    /** 内场费用 */
    private QueryOrderFeeResponse innerQueryOrderFeeResponse;

    /** 内场本次产生费用 */
    private float innerThisFee;

    /**
     * The parent constructor sets up the shared outer-area state; every field declared here starts
     * at its Java default (null, false or 0) until later steps set it.
     */
    public MultipleAreaFeeParamHolder(QueryOrderFeeRequest queryOrderFeeRequest, OrderInfo orderInfo,
                                      ParkConfig parkConfig, Park park) {
        super(queryOrderFeeRequest, orderInfo, parkConfig, park);
    }
}
