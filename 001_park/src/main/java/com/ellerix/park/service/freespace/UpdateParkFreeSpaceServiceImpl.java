/*
 * Applies free-space changes to the park-wide record through ParkFreespaceDao; regionId is
 * ignored, and sync and reset both recount the same park row.
 */
package com.ellerix.park.service.freespace;

import com.ellerix.park.dao.park.ParkFreespaceDao;
import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Free space counted for the park as a whole (ice_park_freespace).
 */
@Slf4j
@Service
public class UpdateParkFreeSpaceServiceImpl implements UpdateFreeSpaceService {

    @Autowired
    private ParkFreespaceDao parkFreespaceDao;

    @Override
    public void addFreeSpace(Long parkId, Long regionId, int num) {
        // The affected row count is only logged, so a park without a row changes nothing and
        // raises no error.
        int rows = parkFreespaceDao.addFreeSpaceByPark(parkId, num);
        log.info("[车场剩余车位] parkId[{}] 变化[{}] 更新[{}]", parkId, num, rows);
    }

    @Override
    public void syncFreeSpace(Long parkId, Long regionId) {
        parkFreespaceDao.syncFreeSpaceByPark(parkId);
    }

    @Override
    public void resetFreeSpace(Long parkId) {
        parkFreespaceDao.syncFreeSpaceByPark(parkId);
    }
}
