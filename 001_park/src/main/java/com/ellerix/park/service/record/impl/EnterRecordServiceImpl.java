/*
 * Stores vehicle entry records in MongoDB, either directly with saveRecord or through a thread
 * pool. Two overloads map entry request objects onto an EnterRecord before the asynchronous save.
 */
package com.ellerix.park.service.record.impl;

import com.ellerix.cloudcenter.domain.request.CarEnterRequest;
import com.ellerix.cloudcenter.domain.request.EnterRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.thread.ThreadUtils;
import com.ellerix.park.mongo.document.EnterRecord;
import com.ellerix.park.service.record.EnterRecordService;

import java.util.Date;
import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;

/**
 * 进场记录：存入Mongo集合ice_enter_record
 */
@Service
public class EnterRecordServiceImpl implements EnterRecordService {

    private static final Logger log = LoggerFactory.getLogger(EnterRecordServiceImpl.class);

    @Autowired
    private MongoTemplate mongoTemplate;
    @Autowired
    private ThreadPoolExecutor asyncExecutor;

    @Override
    public ObjectResponse<String> saveRecord(EnterRecord enterRecord) {
        // createTime is filled only when absent, so a caller-supplied time is kept.
        if (enterRecord.getCreateTime() == null) {
            enterRecord.setCreateTime(new Date());
        }
        EnterRecord saved = mongoTemplate.insert(enterRecord);
        // Returns the id from the document returned by insert, as the input may have no id before
        // saving.
        return ObjectResponse.success(saved.getId());
    }

    @Override
    public void saveRecordAsync(EnterRecord enterRecord) {
        // Failures inside the task are logged and swallowed, so callers get no result or error. A
        // rejection by the pool itself is thrown by execute to the caller.
        asyncExecutor.execute(ThreadUtils.wrapTrace(() -> {
            try {
                saveRecord(enterRecord);
            } catch (Exception e) {
                log.error("[进场记录] 保存失败, plateNum[{}]", enterRecord.getPlateNum(), e);
            }
        }));
    }

    @Override
    public void saveRecordAsync(CarEnterRequest carEnterRequest) {
        EnterRecord record = new EnterRecord();
        // copyProperties copies same-named properties first. The explicit sets afterwards map the
        // fields whose names differ and override anything copied.
        BeanUtils.copyProperties(carEnterRequest, record);
        record.setChannelId(carEnterRequest.getInandoutCode());
        record.setEnterNo(carEnterRequest.getInandoutName());
        record.setImage(carEnterRequest.getMaxImage());
        saveRecordAsync(record);
    }

    @Override
    public void saveRecordAsync(EnterRequest enterRequest) {
        EnterRecord record = new EnterRecord();
        // Same mapping order: the request's order id and entry image overwrite whatever
        // copyProperties placed in those fields.
        BeanUtils.copyProperties(enterRequest, record);
        record.setOrderNum(enterRequest.getOrderId());
        record.setImage(enterRequest.getEnterImage());
        saveRecordAsync(record);
    }
}
