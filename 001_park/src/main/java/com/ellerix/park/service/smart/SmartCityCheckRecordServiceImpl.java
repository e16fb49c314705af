/*
 * Guards writes of smart-city check records: insert and update each check their required fields
 * and reach SmartCityCheckRecordDao only when those fields are present.
 */
package com.ellerix.park.service.smart;

import com.ellerix.cloudcenter.api.smart.SmartCityCheckRecordService;
import com.ellerix.park.dao.smart.SmartCityCheckRecordDao;
import com.ellerix.park.domain.entity.smart.SmartCityCheckRecordInfo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("smartCityCheckRecordService")
public class SmartCityCheckRecordServiceImpl implements SmartCityCheckRecordService {

    @Autowired
    private SmartCityCheckRecordDao smartCityCheckRecordDao;

    @Override
    public Integer insert(SmartCityCheckRecordInfo smartCityCheckRecordInfo) {
        // Each of the five checks returns 0 before the DAO is called. A result of 0 therefore
        // means either a rejected record or a DAO call that itself reported 0.
        if (smartCityCheckRecordInfo == null) {
            return 0;
        }
        if (smartCityCheckRecordInfo.getParkingCode() == null) {
            return 0;
        }
        if (smartCityCheckRecordInfo.getPhotoMark() == null) {
            return 0;
        }
        if (smartCityCheckRecordInfo.getAccountMark() == null) {
            return 0;
        }
        if (smartCityCheckRecordInfo.getCheckDate() == null) {
            return 0;
        }
        return smartCityCheckRecordDao.insert(smartCityCheckRecordInfo);
    }

    @Override
    public void update(SmartCityCheckRecordInfo smartCityCheckRecordInfo) {
        // Only parkingCode and checkDate are required here. When either is null the update is
        // skipped, and because the method returns void the caller gets no signal of that.
        if (smartCityCheckRecordInfo.getParkingCode() == null) {
            return;
        }
        if (smartCityCheckRecordInfo.getCheckDate() == null) {
            return;
        }
        smartCityCheckRecordDao.update(smartCityCheckRecordInfo);
    }
}
