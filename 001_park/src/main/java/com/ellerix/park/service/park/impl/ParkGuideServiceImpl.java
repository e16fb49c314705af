/*
 * Reads and updates park guide rows by park id through MyBatis-Plus and ParkGuideDao. It offers a
 * single-row lookup and an update matched on park id.
 */
package com.ellerix.park.service.park.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.park.dao.park.ParkGuideDao;
import com.ellerix.park.domain.entity.park.ParkGuide;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ParkGuideServiceImpl extends BaseServiceImpl<ParkGuideDao, ParkGuide> {

    private static final Logger log = LoggerFactory.getLogger(ParkGuideServiceImpl.class);

    public ParkGuide selectByParkId(long parkId) {
        ParkGuide parkGuide = getBaseMapper().selectLimitOne(Wrappers.lambdaQuery(ParkGuide.class)
                .eq(ParkGuide::getParkId, parkId));
        return parkGuide;
    }

    public int updateByParkId(ParkGuide guide) {
        // The park id is saved first because the next lines null it on the entity.
        Long parkId = guide.getParkId();

        // Nulling id and parkId keeps both out of the SET clause, so only the other non-null
        // fields change; the caller's object loses both values.
        guide.setId(null);
        guide.setParkId(null);
        // Returns the mapper's update result for every row whose park id matches the saved value.
        return getBaseMapper().update(guide, Wrappers.lambdaQuery(ParkGuide.class)
                .eq(ParkGuide::getParkId, parkId));
    }

}
