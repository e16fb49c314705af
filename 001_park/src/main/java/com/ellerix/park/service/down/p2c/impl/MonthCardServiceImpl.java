/*
 * Sends monthly-card data to a park's cameras. A single send loads one card operation record and
 * its card, then emits one detail per plate listed in the record. Batch sends and repeats instead
 * collect every plate of every non-deleted card in the park. Both paths build each row with
 * detail, an ordered map whose keys match HEADERS, and the batch handle also gets the month ids
 * from those rows. Replies go to the down handle under the monthly-card command type.
 */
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
import com.ellerix.fee.dao.monthcar.MonthPlateDao;
import com.ellerix.fee.domain.entity.monthcar.MonthPlate;
import com.ellerix.cloudcenter.domain.vo.BatchSendRepeatVO;
import com.ellerix.cloudcenter.domain.vo.BatchSendVO;
import com.ellerix.park.service.handle.BatchDownBizHandle;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.park.service.down.p2c.DownService;
import com.ellerix.park.service.down.p2c.ResponseService;
import com.ellerix.park.service.down.p2c.SendMsgServiceImpl;
import com.ellerix.park.service.handle.P2cDownHandle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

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
    @Autowired
    private MonthPlateDao monthPlateDao;
    @Autowired
    private BatchDownBizHandle<Map<String, Object>> batchDownBizHandle;

    /**
     * Column names for batch rows, in the same order as the keys detail puts. Changing one without
     * the other breaks the match between headers and values.
     */
    private static final String[] HEADERS = {"monthId", "plateNum", "cardStatus", "startTime", "endTime", "plotCount"};

    @Override
    public ObjectResponse<Void> send(SendRequest sendRequest, String parkCode) {
        // serviceId is the id of a card operation record. A missing record or a missing card each
        // returns a failure without sending.
        MonthRecord monthRecord = monthRecordDao.selectById(sendRequest.getServiceId());
        if (monthRecord == null) {
            return ObjectResponse.failed("410", TextConstant.getDefaultMessage("1", "月卡操作记录不存在"));
        }
        MonthInfo monthInfo = monthInfoDao.selectById(monthRecord.getMonthId());
        if (monthInfo == null) {
            return ObjectResponse.failed("410", TextConstant.getDefaultMessage("1", "未找到月卡信息"));
        }
        List<Object> details = new ArrayList<>();
        // plateNum is a comma-separated list, and each piece becomes one detail. All pieces share
        // the record's plotCount and the card's status and dates. For example, "A1,B2" gives two
        // details that differ only in plate. Pieces are not trimmed.
        for (String plateNum : monthRecord.getPlateNum().split(",")) {
            details.add(detail(monthInfo, plateNum, monthRecord.getPlotCount()));
        }
        MonthCardRequest request = new MonthCardRequest();
        // The operation type comes from the record, not from the card.
        request.setCardOperType(monthRecord.getCardOpertype());
        request.setDetails(details);
        return sendMsgService.send2Park(sendRequest, parkCode, request);
    }

    @Override
    public ObjectResponse<Void> batchSend(BatchSendVO vo) {
        // The park's full plate list is rebuilt on every batch call and every repeat, so a repeat
        // sends current data.
        List<Map<String, Object>> dataList = parkMonthPlates(vo.getParkId());
        batchDownBizHandle.batchDown(vo, dataList, monthIds(dataList), HEADERS, P2cDownCmdEnum.月卡.getCmdType());
        return ObjectResponse.success();
    }

    @Override
    public ObjectResponse<Void> batchSendRepeat(BatchSendRepeatVO vo) {
        List<Map<String, Object>> dataList = parkMonthPlates(vo.getParkId());
        batchDownBizHandle.repeatBatch(vo, dataList, monthIds(dataList), HEADERS, P2cDownCmdEnum.月卡.getCmdType());
        return ObjectResponse.success();
    }

    private List<Map<String, Object>> parkMonthPlates(Long parkId) {
        // Keeps only this park's cards whose delete status is 0, keyed by card id.
        Map<Long, MonthInfo> monthInfos = monthInfoDao.selectList(Wrappers.<MonthInfo>lambdaQuery()
                        .eq(MonthInfo::getParkId, parkId).eq(MonthInfo::getDeleteStatus, 0))
                .stream().collect(Collectors.toMap(MonthInfo::getId, m -> m));
        List<Map<String, Object>> dataList = new ArrayList<>();
        // Skips plates whose card was filtered out. Here plotCount comes from the card, whereas
        // the single send takes it from the operation record.
        for (MonthPlate monthPlate : monthPlateDao.selectList(Wrappers.<MonthPlate>lambdaQuery().eq(MonthPlate::getParkId, parkId))) {
            MonthInfo monthInfo = monthInfos.get(monthPlate.getMonthId());
            if (monthInfo == null) {
                continue;
            }
            dataList.add(detail(monthInfo, monthPlate.getPlateNum(), monthInfo.getPlotCount()));
        }
        return dataList;
    }

    private static Map<String, Object> detail(MonthInfo monthInfo, String plateNum, Integer plotCount) {
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("monthId", monthInfo.getId());
        detail.put("plateNum", plateNum);
        detail.put("cardStatus", monthInfo.getCardStatus());
        // Dates become epoch seconds by integer division of milliseconds, and a null date stays
        // null. For example, 90500 ms becomes 90.
        detail.put("startTime", monthInfo.getStartTime() == null ? null : monthInfo.getStartTime().getTime() / 1000);
        detail.put("endTime", monthInfo.getEndTime() == null ? null : monthInfo.getEndTime().getTime() / 1000);
        detail.put("plotCount", plotCount);
        return detail;
    }

    private static List<Object> monthIds(List<Map<String, Object>> dataList) {
        // Gives one id per row, in row order, so a card with three plates appears three times.
        return dataList.stream().map(detail -> detail.get("monthId")).collect(Collectors.toList());
    }

    @Override
    public void dealResponse(P2cBaseResponse<String> p2cBaseResponse, Long parkId, String parkCode, String sn) {
        p2cDownHandle.dealResponse(p2cBaseResponse, parkId, P2cDownCmdEnum.月卡.getCmdType());
    }
}
