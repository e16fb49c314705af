package com.ellerix.cloudcenter.api.smart;

import com.ellerix.park.domain.entity.smart.SmartCityCheckRecordInfo;

/**
 * Stand-in for the remote interface of smart-city upload check records.
 */
public interface SmartCityCheckRecordService {
    Integer insert(SmartCityCheckRecordInfo smartCityCheckRecordInfo);

    void update(SmartCityCheckRecordInfo smartCityCheckRecordInfo);
}
