package com.ellerix.cloudcenter.api.park;

import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.domain.entity.park.ParkFreespace;

/**
 * Stand-in for the remote interface of parks' free spaces.
 */
public interface ParkFreeSpaceService {
    ObjectResponse<ParkFreespace> getSpaceByPark(long parkId);

    void updateFreeSpaceByPark(Long parkId, Integer freeSpace);
}
