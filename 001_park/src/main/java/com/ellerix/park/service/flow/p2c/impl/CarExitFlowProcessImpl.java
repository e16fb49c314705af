/*
 * Decides the exit scene for a camera lane from the car's order, if any. With no order, no-plate
 * cars pass, parks without fixed fees report no entry record, and others get a built fee from
 * fixedFeeHandle. With an order, blacklist and free special vehicles come first, then
 * queryFeeHandle prices the stay and fills para. A month, VIP or visitor car that owes nothing has
 * its fee code replaced by its type code.
 */
package com.ellerix.park.service.flow.p2c.impl;

import com.ellerix.basics.api.BlacklistService;
import com.ellerix.basics.domain.entity.Blacklist;
import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.cloudcenter.api.order.OrderService;
import com.ellerix.cloudcenter.domain.constants.DataCommonConstants;
import com.ellerix.cloudcenter.domain.request.CarExitRequest;
import com.ellerix.cloudcenter.domain.response.QueryOrderFeeResponse;
import com.ellerix.common.constants.PlateTypeEnum;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.utils.DateTools;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.service.flow.p2c.FlowCondition;
import com.ellerix.park.service.report.ReportParamHolder;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 端云车道出场流程：按订单、车辆类型与费用判定出场场景
 */
@Service
public class CarExitFlowProcessImpl {

    private static final Logger log = LoggerFactory.getLogger(CarExitFlowProcessImpl.class);

    @Autowired
    private OrderService orderService;
    @Autowired
    private BlacklistService blacklistService;

    /**
     * 出场场景判定：无订单时按无牌车、固定费用或无入场记录处理；黑名单、特殊车辆，其余按费用
     */
    public FlowCondition.FlowRet flowHandle(OrderInfo orderInfo, CarExitRequest exitRequest, ReportParamHolder paramHolder) {
        FlowCondition.FlowRet flowRet = new FlowCondition.FlowRet();
        Map<String, Object> para = new HashMap<>();
        flowRet.setPara(para);
        String plateNum = exitRequest.getPlateNum();
        ParkConfig parkConfig = paramHolder.getParkConfig();

        // Without an order there is no blacklist check; the decision rests on the plate and park
        // config alone.
        if (orderInfo == null) {
            if (DataCommonConstants.isNoPlate(plateNum)) {
                flowRet.setResultCode(FlowCondition.ResultCode.无牌车允许进出);
                return flowRet;
            }
            // fixedFee is an instance method, hence the throwaway FlowCondition; -1 means fixed
            // fees are off.
            float fixedFee = new FlowCondition().fixedFee(parkConfig, exitRequest.getCarType());
            if (fixedFee == -1f) {
                flowRet.setResultCode(FlowCondition.ResultCode.无入场记录);
                return flowRet;
            }
            QueryOrderFeeResponse orderFee = fixedFeeHandle(plateNum, paramHolder.getParkInfo(), exitRequest.getParkCode(),
                    exitRequest.getInandoutCode(), exitRequest.getPlateColor(), parkConfig, fixedFee, exitRequest.getCarType(),
                    exitRequest.getExitTime(), exitRequest.getOrderNum());
            // para gets the same orderFee, fee and parkTime keys that queryFeeHandle sets, so
            // result handling can read both cases alike.
            para.put("orderFee", orderFee);
            para.put("fee", orderFee.getUnpayPrice());
            para.put("parkTime", orderFee.getParkTime());
            flowRet.setResultCode(FlowCondition.ResultCode.固定费用);
            return flowRet;
        }

        // The blacklist is looked up by the order's park id.
        ObjectResponse<Blacklist> blacklist = blacklistService.getValidByPlate(orderInfo.getParkId(), plateNum);
        if (ObjectResponse.isSuccess(blacklist) && blacklist.getData() != null) {
            flowRet.setResultCode(FlowCondition.ResultCode.黑名单车);
            return flowRet;
        }

        // Special vehicles exit free only when the park's isfreeSpecialcar is 1.
        if (PlateTypeEnum.特殊车辆.getType().equals(exitRequest.getType())
                && NumberUtils.toPrimitive(parkConfig.getIsfreeSpecialcar()) == 1) {
            flowRet.setResultCode(FlowCondition.ResultCode.特殊车辆免费);
            return flowRet;
        }

        // Sets the result code and fills para with orderFee, fee, parkTime and orderNum.
        queryFeeHandle(orderInfo, exitRequest.getExitTime(), flowRet, para, exitRequest.getParkCode(),
                exitRequest.getInandoutCode(), parkConfig);
        // Type codes replace only 免费时间内 and 无需缴费, so a month, VIP or visitor car that still owes
        // money stays 需缴费; other types, such as temporary cars, keep the fee code.
        if (!FlowCondition.ResultCode.需缴费.equals(flowRet.getResultCode())) {
            if (PlateTypeEnum.月卡车.getType().equals(exitRequest.getType())) {
                flowRet.setResultCode(FlowCondition.ResultCode.月卡车);
            } else if (PlateTypeEnum.VIP车辆.getType().equals(exitRequest.getType())) {
                flowRet.setResultCode(FlowCondition.ResultCode.VIP车辆);
            } else if (PlateTypeEnum.访客车辆.getType().equals(exitRequest.getType())) {
                flowRet.setResultCode(FlowCondition.ResultCode.访客车);
            }
        }
        return flowRet;
    }

    /**
     * 查询订单截至出场时间的费用：未付为0时按总额区分免费时间内与无需缴费，否则需缴费
     */
    public void queryFeeHandle(OrderInfo orderInfo, Long exitTime, FlowCondition.FlowRet flowRet, Map<String, Object> paramMap,
                               String parkCode, String channelCode, ParkConfig parkConfig) {
        // The exit time is written into the caller's order before pricing, so the fee runs up to
        // that moment and the change stays on the object.
        orderInfo.setExitTime(exitTime);
        ObjectResponse<QueryOrderFeeResponse> feeResp = orderService.p2cQueryFee(orderInfo, parkConfig, channelCode);
        // The response is checked with notError before its data is used.
        ObjectResponse.notError(feeResp);
        QueryOrderFeeResponse orderFee = feeResp.getData();
        paramMap.put("orderFee", orderFee);
        paramMap.put("fee", orderFee.getUnpayPrice());
        paramMap.put("parkTime", orderFee.getParkTime());
        paramMap.put("orderNum", orderInfo.getOrderNum());
        // Compares by value through parseDecimal, so 0 and 0.00 both count as zero. Unpaid 0 with
        // total 0 gives 免费时间内, unpaid 0 with total 5.00 gives 无需缴费, and unpaid 3.00 gives 需缴费.
        if (NumberUtils.parseDecimal(orderFee.getUnpayPrice()).compareTo(BigDecimal.ZERO) == 0) {
            if (NumberUtils.parseDecimal(orderFee.getTotalAmount()).compareTo(BigDecimal.ZERO) == 0) {
                // Only the free-time case carries isreleaseFreetm for the caller.
                paramMap.put("isreleaseFreetm", parkConfig.getIsreleaseFreetm());
                flowRet.setResultCode(FlowCondition.ResultCode.免费时间内);
            } else {
                flowRet.setResultCode(FlowCondition.ResultCode.无需缴费);
            }
        } else {
            flowRet.setResultCode(FlowCondition.ResultCode.需缴费);
        }
        // Makes flowRet hold paramMap even when a caller passes a map other than the one already
        // set on it.
        flowRet.setPara(paramMap);
        log.info("[端云-离场流程] 车场[{}], 通道[{}], 订单[{}], 费用[{}], 结果[{}]", parkCode, channelCode,
                orderInfo.getOrderNum(), orderFee.getUnpayPrice(), flowRet.getResultCode());
    }

    /**
     * 无入场记录按车场固定费用收费
     */
    public QueryOrderFeeResponse fixedFeeHandle(String plateNum, Park park, String parkCode, String channelCode, String plateColor,
                                                ParkConfig parkConfig, float fixedFee, Integer carType, Long enterTime, String orderNum) {
        long now = DateTools.unixTimestamp();
        // Rounded to two places half up, so a fee of 7.5 becomes 7.50.
        String fee = BigDecimal.valueOf(fixedFee).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
        QueryOrderFeeResponse response = QueryOrderFeeResponse.buildEmptyOrderFee(plateNum, park == null ? null : park.getParkName(),
                parkConfig.getIsfreeAfterpay(), carType, orderNum);
        // With no start time the stay starts now and park time is 0; Math.max keeps a start later
        // than now from giving a negative time.
        long start = enterTime == null ? now : enterTime;
        response.setEnterTime(start);
        response.setQueryTime(now);
        response.setParkTime(Math.max(0L, now - start));
        // Total and unpaid both equal the fee, so nothing counts as already paid.
        response.setTotalAmount(fee);
        response.setUnpayPrice(fee);
        response.setIsFixedFee(true);
        log.info("[端云-离场流程] 固定费用, 车场[{}], 通道[{}], 车牌[{}], 颜色[{}], 费用[{}]", parkCode, channelCode, plateNum, plateColor, fee);
        return response;
    }
}
