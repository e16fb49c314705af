package com.ellerix.cloudcenter.api.park;

import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.domain.entity.park.ParkVisit;

/**
 * Stand-in for the remote interface of park visitors.
 */
public interface ParkVisitService {
    ObjectResponse<ParkVisit> checkVisitPlate(Long parkId, String plateNum);

    ObjectResponse<ParkVisit> createQrVisitByOrder(ParkVisit parkVisit);
}
