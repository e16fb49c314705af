/*
 * Turns a device-side result notification into a status and remark on send records. It updates one
 * row by primary key when a task id arrives. Otherwise it updates every still-pending row that
 * matches the service id and service type.
 */
package com.ellerix.park.service.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.basics.constants.TextConstant;
import com.ellerix.cloudcenter.domain.request.NotifyRequest;
import com.ellerix.third.dao.send.SendinfoDao;
import com.ellerix.third.domain.entity.third.SendInfo;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Task centre: marks the send record (ice_sendinfo) of a down command done once its devices have
 * answered. The record is the task id when there is one, else the waiting records of the service.
 */
@Service
public class TaskCenterServiceImpl {

    private static final Logger log = LoggerFactory.getLogger(TaskCenterServiceImpl.class);

    @Autowired
    private SendinfoDao sendinfoDao;

    public void notify(NotifyRequest notifyRequest) {
        // A null success flag counts as failure, because only Boolean.TRUE passes this check.
        boolean success = Boolean.TRUE.equals(notifyRequest.getSuccess());
        SendInfo update = new SendInfo();
        update.setStatus(success ? SendInfo.StatusEnum._SUCCESS.getCode() : SendInfo.StatusEnum._FAIL.getCode());
        update.setRemark(success ? TextConstant.getSuccessDefaultMessage("")
                : TextConstant.getDefaultMessage("", notifyRequest.getCause()));
        int rows;
        // The task id path updates exactly one record whatever its current status. The fallback
        // path below is limited by status instead.
        if (notifyRequest.getTaskId() != null) {
            update.setId(notifyRequest.getTaskId());
            rows = sendinfoDao.updateById(update);
        } else {
            // Only rows still in wait or delay status are touched, so records already marked
            // success or fail keep their result when a later notification repeats.
            rows = sendinfoDao.update(update, Wrappers.<SendInfo>lambdaUpdate()
                    .eq(SendInfo::getServiceId, notifyRequest.getServiceId())
                    .eq(SendInfo::getServiceType, notifyRequest.getServiceType())
                    .in(SendInfo::getStatus, Arrays.asList(SendInfo.StatusEnum._WAIT.getCode(),
                            SendInfo.StatusEnum._DELAY.getCode())));
        }
        // The affected row count is only logged. Zero rows, such as an unknown task id or nothing
        // pending, is not reported to the caller as an error.
        log.info("<任务中心> 下发结果通知：{}，更新记录数：{}", notifyRequest, rows);
    }
}
