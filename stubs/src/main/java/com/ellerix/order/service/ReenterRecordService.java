package com.ellerix.order.service;

import com.ellerix.db.mybatis.base.service.IBaseService;
import com.ellerix.order.domain.entity.ReenterRecord;

/** Stand-in for the order service's repeated-entry record service. */
public interface ReenterRecordService extends IBaseService<ReenterRecord> {

    void addReenterRecord(ReenterRecord reenterRecord);
}
