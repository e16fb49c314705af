package com.ellerix.cloudcenter.api.park;

import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.domain.entity.park.ParkFreespace;

import java.util.Collection;
import java.util.Map;

/**
 * Stand-in for the remote interface of parks' free spaces.
 */
public interface ParkFreeSpaceService {
    ObjectResponse<ParkFreespace> getSpaceByPark(long parkId);

    void updateFreeSpaceByPark(Long parkId, Integer freeSpace);

    ObjectResponse<Map<Long, ParkFreespace>> getSpacesByPark(Collection<Long> parkIds);

    boolean insertFreeSpace(ParkFreespace space);

    boolean updateByPark(ParkFreespace space);

    int addFreeSpaceByPark(long parkId, int num);

    int addFreeSpaceByParks(Map<Long, Integer> parkMap);

    boolean updateBatchByParkId(Collection<ParkFreespace> list);

    int updateFreeSpace(Long parkId);
}
