package com.ellerix.park.service.order.impl;

import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.order.dao.ReenterRecordDao;
import com.ellerix.order.domain.entity.ReenterRecord;
import com.ellerix.order.service.ReenterRecordService;
import org.springframework.stereotype.Service;

/**
 * Repeated entries of a plate (reenter_record), counted toward the park's repeat-entry blacklist.
 */
@Service
public class ReenterRecordServiceImpl extends BaseServiceImpl<ReenterRecordDao, ReenterRecord> implements ReenterRecordService {

    @Override
    public void addReenterRecord(ReenterRecord reenterRecord) {
        if (reenterRecord.getBlackId() == null) {
            reenterRecord.setBlackId(0L);
        }
        save(reenterRecord);
    }
}
