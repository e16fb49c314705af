/*
 * Serves smart-city history records by handing each call straight to SmartCityHistoryDao. No
 * method here validates the input or changes the result.
 */
package com.ellerix.park.service.smart;

import com.ellerix.cloudcenter.api.smart.SmartCityHistoryService;
import com.ellerix.park.dao.smart.SmartCityHistoryDao;
import com.ellerix.park.domain.entity.smart.SmartCityHistoryInfo;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("smartCityHistoryService")
public class SmartCityHistoryServiceImpl implements SmartCityHistoryService {

    @Autowired
    private SmartCityHistoryDao smartCityHistoryDao;

    @Override
    public Integer insert(SmartCityHistoryInfo smartCityHistoryInfo) {
        return smartCityHistoryDao.insert(smartCityHistoryInfo);
    }

    @Override
    public Integer updateSuccessFlag(SmartCityHistoryInfo smartCityHistoryInfo) {
        // The whole info object is passed to the DAO, so the DAO mapping decides which fields
        // select the row and which field is written.
        return smartCityHistoryDao.updateSuccessFlag(smartCityHistoryInfo);
    }

    @Override
    public SmartCityHistoryInfo selectByUUID(String uuid) {
        return smartCityHistoryDao.selectByUUID(uuid);
    }

    @Override
    public List<SmartCityHistoryInfo> selectByUUIDForPart(SmartCityHistoryInfo smartCityHistoryInfo) {
        // For this query and the next two, the info object works as a filter template. The DAO
        // query decides which of its fields take effect.
        return smartCityHistoryDao.selectByUUIDForPart(smartCityHistoryInfo);
    }

    @Override
    public List<SmartCityHistoryInfo> selectForStatue(SmartCityHistoryInfo smartCityHistoryInfo) {
        return smartCityHistoryDao.selectForStatue(smartCityHistoryInfo);
    }

    @Override
    public List<SmartCityHistoryInfo> selectForCheckFail(SmartCityHistoryInfo smartCityHistoryInfo) {
        return smartCityHistoryDao.selectForCheckFail(smartCityHistoryInfo);
    }

}
