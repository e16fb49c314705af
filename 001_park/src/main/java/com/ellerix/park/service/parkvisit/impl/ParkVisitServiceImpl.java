package com.ellerix.park.service.parkvisit.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.cloudcenter.api.park.ParkVisitService;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.dao.park.ParkVisitDao;
import com.ellerix.park.domain.entity.park.ParkVisit;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Visitors of the park (ice_park_visit): whether a plate is a visitor now, and the visit of a QR
 * registration once its order exists.
 */
@Service
public class ParkVisitServiceImpl implements ParkVisitService {

    @Autowired
    private ParkVisitDao parkVisitDao;

    @Override
    public ObjectResponse<ParkVisit> checkVisitPlate(Long parkId, String plateNum) {
        // The current time is passed as a yyyy-MM-dd HH:mm:ss string in the server time zone. A
        // new SimpleDateFormat is made per call because instances are not thread-safe.
        return ObjectResponse.returnNotFoundIfNull(parkVisitDao.selectVisitByParkidPlate(parkId, plateNum,
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
    }

    /**
     * Records the visit of a QR registration as entered with its order; a visit already recorded
     * under the same visit number only gets the order.
     */
    @Override
    public ObjectResponse<ParkVisit> createQrVisitByOrder(ParkVisit parkVisit) {
        // Without a visit number there is no lookup, so a new visit is always inserted.
        ParkVisit exists = parkVisit.getVisitNum() == null ? null : parkVisitDao.selectLimitOne(Wrappers.lambdaQuery(ParkVisit.class)
                .eq(ParkVisit::getParkId, parkVisit.getParkId())
                .eq(ParkVisit::getVisitNum, parkVisit.getVisitNum()));
        // Status 2 is set on both the update and the insert path.
        parkVisit.setVisitStatus(2);
        if (exists != null) {
            parkVisit.setId(exists.getId());
            // The whole argument is written under the existing id.
            parkVisitDao.updateVisit(parkVisit);
            return ObjectResponse.success(parkVisit);
        }
        // Check status, delete flag and create time are set only for new rows.
        parkVisit.setCheckStatus(1);
        parkVisit.setDeleteFlag(false);
        parkVisit.setCreateTime(new Date());
        parkVisitDao.insert(parkVisit);
        return ObjectResponse.success(parkVisit);
    }
}
