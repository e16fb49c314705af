/*
 * Declares the saving of vehicle entry records: one synchronous save that returns a response
 * carrying a string, and asynchronous saves that take a stored record or either of two request
 * types.
 */
package com.ellerix.park.service.record;

import com.ellerix.cloudcenter.domain.request.CarEnterRequest;
import com.ellerix.cloudcenter.domain.request.EnterRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.mongo.document.EnterRecord;

/**
 * 进场记录服务类
 */
public interface EnterRecordService {
    ObjectResponse<String> saveRecord(EnterRecord enterRecord);

    void saveRecordAsync(EnterRecord enterRecord);

    void saveRecordAsync(CarEnterRequest carEnterRequest);

    void saveRecordAsync(EnterRequest enterRequest);
}
