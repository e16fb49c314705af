package com.ellerix.cloudcenter.api.month;

import com.ellerix.basics.domain.entity.VipType;
import com.ellerix.common.domain.response.ObjectResponse;
import java.util.List;

/**
 * Stand-in for the remote interface of VIP cars.
 */
public interface VipCarService {
    ObjectResponse<VipType> getValidVipCar(Long parkId, String plateNum, Long regionId);

    ObjectResponse<VipType> getRecentVipCar(Long parkId, String plateNum, Long regionId);

    ObjectResponse<List<Long>> getRecordIdListByIds(List<Long> ids);
}
