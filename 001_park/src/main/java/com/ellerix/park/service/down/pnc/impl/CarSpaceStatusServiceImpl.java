/*
 * Sends a car-space status message (plate, type, time, enter/exit type) down to one or more parks
 * through PncDownHandle.signAndSend, logging the request as JSON and whether a message ID came
 * back. sendMsg takes its target parks from the month card record's comma-separated joinParkId,
 * while sendEffectCardMsg sends to a park list supplied by the caller.
 */
package com.ellerix.park.service.down.pnc.impl;

import com.ellerix.cloudcenter.api.DownSendService;
import com.ellerix.cloudcenter.domain.enumeration.DownServiceEnum;
import com.ellerix.cloudcenter.domain.request.pnc.CarSpaceStatusRequest;
import com.ellerix.common.domain.SendRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.utils.JsonUtils;
import com.ellerix.common.utils.StringUtils;
import com.ellerix.fee.dao.monthcar.MonthInfoDao;
import com.ellerix.fee.domain.entity.monthcar.MonthInfo;
import com.ellerix.park.service.AbstractService;
import com.ellerix.park.service.handle.PncDownHandle;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CarSpaceStatusServiceImpl extends AbstractService implements DownSendService {

    private static final Logger log = LoggerFactory.getLogger(CarSpaceStatusServiceImpl.class);

    @Autowired
    private MonthInfoDao monthInfoDao;

    @Resource
    private PncDownHandle downHandle;

    @Override
    public ObjectResponse send(SendRequest sendRequest) {
        return null;
    }

    /**
     * Looks up the month card for this plate at parkId and sends to each park listed in its
     * joinParkId. It returns without sending when there is no month card or joinParkId is empty.
     * For example, "12,15" produces two sends, one to park 12 and one to park 15.
     */
    public void sendMsg(Long parkId, String plateNum, Long enterTime, Integer type, Integer enterExitType) {
        MonthInfo monthInfo = monthInfoDao.selectMonthByPlateNumAndParkId(parkId, plateNum);
        if (monthInfo == null) {
            return;
        }
        if (StringUtils.isEmpty(monthInfo.getJoinParkId())) {
            return;
        }
        String parkIds = monthInfo.getJoinParkId();
        String[] split = parkIds.split(",");
        // Long.valueOf throws NumberFormatException on a blank or non-numeric entry, such as " 15"
        // with a leading space, which ends the loop before the remaining parks are sent to.
        for (String id : split) {
            // 推送匹配的车场
            CarSpaceStatusRequest request = CarSpaceStatusRequest.builder().plateNum(plateNum).type(type)
                    .time(enterTime).enterExitType(enterExitType).build();
            String json = JsonUtils.toJsonString(request);
            log.info("[端网云一位多车]下发请求参数[{}]", json);
            String messageId = downHandle.signAndSend(Long.valueOf(id), DownServiceEnum.一位多车出入场下发.getServiceName(),
                    request);
            // A null message ID counts as a failed send. Either way the loop moves on to the next
            // park.
            if (messageId == null) {
                log.info("端网云一位多车下发失败");
            } else {
                log.info("端网云一位多车下发成功消息ID[{}]", messageId);
            }
        }
    }

    /**
     * Performs the same per-park send as sendMsg but skips the month card lookup, so an empty list
     * sends nothing.
     */
    public void sendEffectCardMsg(List<Long> parkIds, String plateNum, Long enterTime, Integer type,
        Integer enterExitType) {
        for (Long parkId : parkIds) {
            CarSpaceStatusRequest request = CarSpaceStatusRequest.builder().plateNum(plateNum).type(type)
                    .time(enterTime).enterExitType(enterExitType).build();
            String json = JsonUtils.toJsonString(request);
            log.info("[端网云一位多车]下发请求参数[{}]", json);
            String messageId = downHandle.signAndSend(parkId, DownServiceEnum.一位多车出入场下发.getServiceName(),
                    request);
            if (messageId == null) {
                log.info("[端网云一位多车]下发失败");
            } else {
                log.info("[端网云一位多车]下发成功消息ID[{}]", messageId);
            }
        }
    }

}
