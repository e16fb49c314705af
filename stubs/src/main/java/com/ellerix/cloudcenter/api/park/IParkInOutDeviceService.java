package com.ellerix.cloudcenter.api.park;

import com.ellerix.cloudcenter.domain.park.ParkInOutDeviceDto;
import com.ellerix.common.domain.Page;
import com.ellerix.common.domain.response.ObjectResponse;

/**
 * Stand-in for the remote interface that lists a user's lanes with fresh snapshots.
 */
public interface IParkInOutDeviceService {
    ObjectResponse<Page<ParkInOutDeviceDto>> getChannelList(Integer pageNo, Integer pageSize, Integer userId, String parkCode);
}
