/*
 * Decides the entry scene for a camera lane in a fixed order: no-plate plates, blacklist, yellow
 * plates on lanes that forbid them, then the car type from the order service. Temporary cars are
 * also checked against the lane's temp-car switch and the region's full-space rule. Each deciding
 * check returns at once, so an earlier rule wins over a later one.
 */
package com.ellerix.park.service.flow.p2c.impl;

import com.ellerix.basics.api.BlacklistService;
import com.ellerix.basics.dao.park.ParkRegionDao;
import com.ellerix.basics.domain.entity.Blacklist;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.basics.domain.entity.park.ParkRegion;
import com.ellerix.cloudcenter.api.order.OrderService;
import com.ellerix.cloudcenter.domain.constants.DataCommonConstants;
import com.ellerix.cloudcenter.domain.request.CarEnterRequest;
import com.ellerix.cloudcenter.domain.response.PlateTypeDto;
import com.ellerix.common.constants.PlateTypeEnum;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.park.domain.entity.park.ParkFreespace;
import com.ellerix.park.service.flow.p2c.FlowCondition;
import com.ellerix.park.service.impl.third.JTCFeeServiceImpl;
import com.ellerix.park.service.report.ReportParamHolder;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The enter flow of a camera (P2C) lane.
 */
@Service
public class CarEnterFlowProcessImpl {

    @Autowired
    private JTCFeeServiceImpl jtcFeeService;
    @Autowired
    private OrderService orderService;
    @Autowired
    private BlacklistService blacklistService;
    @Autowired
    private ParkRegionDao parkRegionDao;

    /**
     * Whether the entering plate holds a parking-preference (车位优选) package order in the park.
     */
    public boolean isInJTCPackageOrder(CarEnterRequest request) {
        return jtcFeeService.getJTCParkId(request.getPlateNum(), request.getParkId()) != null;
    }

    /**
     * 入场场景判定：无牌车、黑名单、黄牌车，再按车辆类型（月卡、VIP、访客、储值卡、特殊、临时）与通道、车位设置
     */
    public FlowCondition.FlowRet flowHandle(CarEnterRequest enterRequest, ReportParamHolder paramHolder) {
        FlowCondition.FlowRet flowRet = new FlowCondition.FlowRet();
        Map<String, Object> para = new HashMap<>();
        flowRet.setPara(para);
        Long parkId = enterRequest.getParkId();
        String plateNum = enterRequest.getPlateNum();
        ParkInoutdevice channel = paramHolder.getParkChannel();
        // Put before any check so every result, early returns included, carries the lane's region.
        para.put("regionId", channel.getRegionId());

        if (DataCommonConstants.isNoPlate(plateNum)) {
            // A null isAllowNocardrun counts as 1 (allowed); only an explicit 0 rejects no-plate
            // cars, reusing the plated no-temp code.
            flowRet.setResultCode(NumberUtils.toPrimitive(channel.getIsAllowNocardrun(), 1) == 0
                    ? FlowCondition.ResultCode.有牌车不允许临时车进入 : FlowCondition.ResultCode.无牌车允许进出);
            return flowRet;
        }

        ObjectResponse<Blacklist> blacklist = blacklistService.getValidByPlate(parkId, plateNum);
        // A failed blacklist lookup or an empty result lets the car go on to the next checks.
        if (ObjectResponse.isSuccess(blacklist) && blacklist.getData() != null) {
            flowRet.setResultCode(FlowCondition.ResultCode.黑名单车);
            return flowRet;
        }

        // Matches any plate colour text containing 黄; a null lane flag again defaults to allowed.
        if (enterRequest.getPlateColor() != null && enterRequest.getPlateColor().contains("黄")
                && NumberUtils.toPrimitive(channel.getIsAllowYellowcarrun(), 1) == 0) {
            flowRet.setResultCode(FlowCondition.ResultCode.黄牌车禁止入场);
            return flowRet;
        }

        ObjectResponse<PlateTypeDto> plateTypeResp = orderService.getPlateType(parkId, plateNum, channel.getRegionId());
        PlateTypeDto plateTypeDto = plateTypeResp.getData();
        // Computed once for the stored-value and temporary branches; null counts as allowed, so
        // only an explicit 0 closes the lane to them.
        boolean allowTemp = NumberUtils.toPrimitive(channel.getIsAllowTempcarrun(), 1) != 0;
        switch (plateTypeDto.getPlateTypeEnum()) {
            case 月卡车:
                flowRet.setResultCode(FlowCondition.ResultCode.月卡车);
                break;
            case VIP车辆:
                // carDesc is added only when present, so consumers must treat a missing key as no
                // description.
                if (plateTypeDto.getCarDesc() != null) {
                    para.put("carDesc", plateTypeDto.getCarDesc());
                }
                flowRet.setResultCode(FlowCondition.ResultCode.VIP车辆);
                break;
            case 访客车辆:
                flowRet.setResultCode(FlowCondition.ResultCode.访客车);
                break;
            case 储值卡车:
                flowRet.setResultCode(allowTemp ? FlowCondition.ResultCode.储值卡车允许进入 : FlowCondition.ResultCode.储值卡车禁止进入);
                break;
            case 特殊车辆:
                // Mutates the caller's request so later steps see the special-vehicle type; the
                // car is then let in as a temporary one.
                enterRequest.setType(PlateTypeEnum.特殊车辆.getType());
                flowRet.setResultCode(FlowCondition.ResultCode.有牌车允许临时车进入);
                break;
            default:
                // A lane closed to temporary cars rejects before the full-space check, so isFull
                // and its region lookup run only on lanes that allow them.
                if (!allowTemp) {
                    flowRet.setResultCode(FlowCondition.ResultCode.有牌车不允许临时车进入);
                } else if (isFull(channel, paramHolder)) {
                    // The type tells the consumer that a temporary car was turned away for lack of
                    // space.
                    para.put("type", PlateTypeEnum.临时车.getType());
                    flowRet.setResultCode(FlowCondition.ResultCode.车位已满禁止入场);
                } else {
                    flowRet.setResultCode(FlowCondition.ResultCode.有牌车允许临时车进入);
                }
        }
        return flowRet;
    }

    /**
     * 通道所在区域设置了满位禁入且车场已无空车位
     */
    private boolean isFull(ParkInoutdevice channel, ReportParamHolder paramHolder) {
        // A lane without a region never counts as full.
        if (channel.getRegionId() == null) {
            return false;
        }
        ParkRegion region = parkRegionDao.selectById(channel.getRegionId());
        // A missing region or any isFullForbidenter other than 1 turns the rule off.
        if (region == null || NumberUtils.toPrimitive(region.getIsFullForbidenter()) != 1) {
            return false;
        }
        ParkFreespace freespace = paramHolder.getParkFreeSpace();
        // Full means a known free-space count of 0 or less, so -2 after over-entry still blocks; a
        // missing record or null count lets the car in.
        return freespace != null && freespace.getFreeSpace() != null && freespace.getFreeSpace() <= 0;
    }
}
