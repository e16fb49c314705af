/*
 * Declares the saving of vehicle exit records, either synchronously with a string-carrying
 * response or asynchronously from a stored record or an exit request.
 */
package com.ellerix.park.service.record;

import com.ellerix.cloudcenter.domain.request.CarExitRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.mongo.document.ExitRecord;

/**
 * 出场记录服务类
 */
public interface ExitRecordService {
    ObjectResponse<String> saveRecord(ExitRecord exitRecord);

    void saveRecordAsync(ExitRecord exitRecord);

    void saveRecordAsync(CarExitRequest carExitRequest);
}
