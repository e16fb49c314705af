package com.ellerix.order.service;

import com.ellerix.order.domain.entity.ReenterRecord;

/** Stand-in for the order service's repeated-entry record service. */
public interface ReenterRecordService {

    void addReenterRecord(ReenterRecord reenterRecord);
}
