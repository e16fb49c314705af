package com.ellerix.cloudcenter.api.smart;

import com.ellerix.park.domain.entity.smart.SmartCityHistoryInfo;
import java.util.List;

/**
 * Stand-in for the remote interface of smart-city upload history.
 */
public interface SmartCityHistoryService {
    Integer insert(SmartCityHistoryInfo smartCityHistoryInfo);

    Integer updateSuccessFlag(SmartCityHistoryInfo smartCityHistoryInfo);

    SmartCityHistoryInfo selectByUUID(String uuid);

    List<SmartCityHistoryInfo> selectByUUIDForPart(SmartCityHistoryInfo smartCityHistoryInfo);

    List<SmartCityHistoryInfo> selectForStatue(SmartCityHistoryInfo smartCityHistoryInfo);

    List<SmartCityHistoryInfo> selectForCheckFail(SmartCityHistoryInfo smartCityHistoryInfo);
}
