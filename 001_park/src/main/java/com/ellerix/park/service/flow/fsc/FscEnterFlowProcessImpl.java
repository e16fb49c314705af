package com.ellerix.park.service.flow.fsc;

import com.ellerix.cloudcenter.domain.request.CarEnterRequest;
import com.ellerix.park.service.flow.p2c.FlowCondition;
import com.ellerix.park.service.flow.p2c.impl.CarEnterFlowProcessImpl;
import com.ellerix.park.service.report.ReportParamHolder;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The enter flow of a far-distance reader (FSC) lane: the camera lane's checks, with every car the
 * park admits (month card, VIP, visitor, stored-value card) let in like a plated car.
 */
@Service
public class FscEnterFlowProcessImpl {

    @Autowired
    private CarEnterFlowProcessImpl carEnterFlowProcess;

    public FlowCondition.FlowRet flowHandle(CarEnterRequest enterRequest, ReportParamHolder paramHolder) {
        FlowCondition.FlowRet flowRet = carEnterFlowProcess.flowHandle(enterRequest, paramHolder);
        // The FSC lane only needs to know that a car may enter. Month card, VIP, visitor and
        // admitted stored-value cars all come back as 有牌车允许临时车进入. Every other camera-lane code,
        // and para, passes through unchanged.
        switch (flowRet.getResultCode()) {
            case 月卡车:
            case VIP车辆:
            case 访客车:
            case 储值卡车允许进入:
                flowRet.setResultCode(FlowCondition.ResultCode.有牌车允许临时车进入);
                break;
            default:
                break;
        }
        return flowRet;
    }
}
