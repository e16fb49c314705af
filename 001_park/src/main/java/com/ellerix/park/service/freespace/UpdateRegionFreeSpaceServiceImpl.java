/*
 * Keeps free space per region and then recalculates the park total from the regions after every
 * change. Adds and syncs touch one region when regionId is given; a sync with no region, as reset
 * does, recounts every region of the park first.
 */
package com.ellerix.park.service.freespace;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.basics.dao.park.ParkRegionDao;
import com.ellerix.basics.domain.entity.park.ParkRegion;
import com.ellerix.park.dao.park.ParkFreespaceDao;
import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Free space counted by the park's regions (park_region), the park's total then summed from them.
 */
@Slf4j
@Service
public class UpdateRegionFreeSpaceServiceImpl implements UpdateFreeSpaceService {

    @Autowired
    private ParkRegionDao parkRegionDao;
    @Autowired
    private ParkFreespaceDao parkFreespaceDao;

    @Override
    public void addFreeSpace(Long parkId, Long regionId, int num) {
        // A null region skips the region update, but the park total is still recalculated.
        if (regionId != null) {
            parkRegionDao.addFreeSpaceByPark(regionId, num);
        }
        parkFreespaceDao.calculateFreeSpaceByParks(Collections.singleton(parkId));
        log.info("[区域剩余车位] parkId[{}] regionId[{}] 变化[{}]", parkId, regionId, num);
    }

    @Override
    public void syncFreeSpace(Long parkId, Long regionId) {
        // regionId 5 recounts only region 5; null recounts all the park's regions, and a park with
        // none skips the region update rather than pass an empty id list.
        List<Long> regionIds = regionId != null ? Collections.singletonList(regionId) : regionIds(parkId);
        if (!regionIds.isEmpty()) {
            parkRegionDao.updateFreeParkByIds(regionIds);
        }
        parkFreespaceDao.calculateFreeSpaceByParks(Collections.singleton(parkId));
    }

    @Override
    public void resetFreeSpace(Long parkId) {
        syncFreeSpace(parkId, null);
    }

    private List<Long> regionIds(Long parkId) {
        return parkRegionDao.selectList(Wrappers.lambdaQuery(ParkRegion.class).eq(ParkRegion::getParkId, parkId))
                .stream().map(ParkRegion::getId).collect(Collectors.toList());
    }
}
