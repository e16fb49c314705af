/*
 * Chooses the free-space updater for a park. It looks the park up and returns the region-based
 * service only when the lookup succeeds and isInterior equals 1; in all other cases it returns the
 * park-wide service.
 */
package com.ellerix.park.service.factory;

import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.service.freespace.UpdateFreeSpaceService;
import com.ellerix.park.service.freespace.UpdateParkFreeSpaceServiceImpl;
import com.ellerix.park.service.freespace.UpdateRegionFreeSpaceServiceImpl;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Picks how a park's free space is kept: by regions for an interior park (isInterior 1), else for
 * the park as a whole.
 */
@Component
public class UpdateFreeSpaceServiceFactory {

    @Autowired
    private ParkService parkService;
    @Autowired
    private UpdateParkFreeSpaceServiceImpl updateParkFreeSpaceService;
    @Autowired
    private UpdateRegionFreeSpaceServiceImpl updateRegionFreeSpaceService;

    public UpdateFreeSpaceService getUpdateFreeSpaceService(Long parkId) {
        ObjectResponse<Park> parkResp = parkService.findByParkId(parkId);
        // Integer.valueOf(1).equals avoids unboxing, so a null isInterior, like a failed lookup,
        // falls through to the park-wide service.
        if (ObjectResponse.isSuccess(parkResp) && Integer.valueOf(1).equals(parkResp.getData().getIsInterior())) {
            return updateRegionFreeSpaceService;
        }
        return updateParkFreeSpaceService;
    }
}
