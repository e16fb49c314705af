package com.ellerix.park.service.down.p2c.impl;

import com.ellerix.basics.constants.TextConstant;
import com.ellerix.cloudcenter.domain.enumeration.P2cDownCmdEnum;
import com.ellerix.cloudcenter.domain.request.p2c.MonthCardRequest;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.common.domain.SendRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.fee.dao.monthcar.MonthInfoDao;
import com.ellerix.fee.dao.monthcar.MonthRecordDao;
import com.ellerix.fee.domain.entity.monthcar.MonthInfo;
import com.ellerix.fee.domain.entity.monthcar.MonthRecord;
import com.ellerix.park.service.down.p2c.DownService;
import com.ellerix.park.service.down.p2c.ResponseService;
import com.ellerix.park.service.down.p2c.SendMsgServiceImpl;
import com.ellerix.park.service.handle.P2cDownHandle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 月卡下发：serviceId为月卡操作记录ID，每个车牌一条明细
 */
@Service("p2cMonthCardServiceImpl")
public class MonthCardServiceImpl implements ResponseService<String>, DownService<MonthCardRequest, Void> {

    @Autowired
    private P2cDownHandle p2cDownHandle;
    @Autowired
    private SendMsgServiceImpl sendMsgService;
    @Autowired
    private MonthRecordDao monthRecordDao;
    @Autowired
    private MonthInfoDao monthInfoDao;

    @Override
    public ObjectResponse<Void> send(SendRequest sendRequest, String parkCode) {
        MonthRecord monthRecord = monthRecordDao.selectById(sendRequest.getServiceId());
        if (monthRecord == null) {
            return ObjectResponse.failed("410", TextConstant.getDefaultMessage("1", "月卡操作记录不存在"));
        }
        MonthInfo monthInfo = monthInfoDao.selectById(monthRecord.getMonthId());
        if (monthInfo == null) {
            return ObjectResponse.failed("410", TextConstant.getDefaultMessage("1", "未找到月卡信息"));
        }
        List<Object> details = new ArrayList<>();
        for (String plateNum : monthRecord.getPlateNum().split(",")) {
            Map<String, Object> detail = new LinkedHashMap<>();
            detail.put("monthId", monthInfo.getId());
            detail.put("plateNum", plateNum);
            detail.put("cardStatus", monthInfo.getCardStatus());
            detail.put("startTime", monthInfo.getStartTime() == null ? null : monthInfo.getStartTime().getTime() / 1000);
            detail.put("endTime", monthInfo.getEndTime() == null ? null : monthInfo.getEndTime().getTime() / 1000);
            detail.put("plotCount", monthRecord.getPlotCount());
            details.add(detail);
        }
        MonthCardRequest request = new MonthCardRequest();
        request.setCardOperType(monthRecord.getCardOpertype());
        request.setDetails(details);
        return sendMsgService.send2Park(sendRequest, parkCode, request);
    }

    @Override
    public void dealResponse(P2cBaseResponse<String> p2cBaseResponse, Long parkId, String parkCode, String sn) {
        p2cDownHandle.dealResponse(p2cBaseResponse, parkId, P2cDownCmdEnum.月卡.getCmdType());
    }
}
