/*
 * Stores vehicle exit records in MongoDB, either directly or on a thread pool. An overload maps a
 * CarExitRequest onto an ExitRecord before the asynchronous save.
 */
package com.ellerix.park.service.record.impl;

import com.ellerix.cloudcenter.domain.request.CarExitRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.thread.ThreadUtils;
import com.ellerix.park.mongo.document.ExitRecord;
import com.ellerix.park.service.record.ExitRecordService;

import java.util.Date;
import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;

/**
 * 出场记录：存入Mongo集合ice_exit_record
 */
@Service
public class ExitRecordServiceImpl implements ExitRecordService {

    private static final Logger log = LoggerFactory.getLogger(ExitRecordServiceImpl.class);

    @Autowired
    private MongoTemplate mongoTemplate;
    @Autowired
    private ThreadPoolExecutor asyncExecutor;

    @Override
    public ObjectResponse<String> saveRecord(ExitRecord exitRecord) {
        // createTime is filled only when missing, so a caller-supplied time is kept.
        if (exitRecord.getCreateTime() == null) {
            exitRecord.setCreateTime(new Date());
        }
        ExitRecord saved = mongoTemplate.insert(exitRecord);
        return ObjectResponse.success(saved.getId());
    }

    @Override
    public void saveRecordAsync(ExitRecord exitRecord) {
        // Errors in the task are logged with the plate number and not rethrown, so the caller
        // cannot learn whether the save succeeded.
        asyncExecutor.execute(ThreadUtils.wrapTrace(() -> {
            try {
                saveRecord(exitRecord);
            } catch (Exception e) {
                log.error("[出场记录] 保存失败, plateNum[{}]", exitRecord.getPlateNum(), e);
            }
        }));
    }

    @Override
    public void saveRecordAsync(CarExitRequest carExitRequest) {
        ExitRecord record = new ExitRecord();
        // Same-named properties are copied first. The channel code, exit name and large image are
        // then mapped explicitly, overriding any copied values.
        BeanUtils.copyProperties(carExitRequest, record);
        record.setChannelId(carExitRequest.getInandoutCode());
        record.setExitNo(carExitRequest.getInandoutName());
        record.setImage(carExitRequest.getMaxImage());
        saveRecordAsync(record);
    }
}
