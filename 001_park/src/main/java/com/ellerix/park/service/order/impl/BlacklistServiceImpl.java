/*
 * Reads and writes park blacklist entries through the DAO, wrapping the lookup and the insert
 * result in response objects.
 */
package com.ellerix.park.service.order.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.basics.api.BlacklistService;
import com.ellerix.basics.dao.BlacklistDao;
import com.ellerix.basics.domain.entity.Blacklist;
import com.ellerix.common.domain.response.ObjectResponse;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The park's blacklist (blacklist): an entry with status 0 is in force.
 */
@Service("blacklistService")
public class BlacklistServiceImpl implements BlacklistService {

    @Autowired
    private BlacklistDao blacklistDao;

    @Override
    public ObjectResponse<Blacklist> getValidByPlate(Long parkId, String plateNum) {
        // If a plate has several in-force entries in the park, the one with the highest id is
        // returned; with none, returnNotFoundIfNull builds the response.
        return ObjectResponse.returnNotFoundIfNull(blacklistDao.selectLimitOne(Wrappers.lambdaQuery(Blacklist.class)
                .eq(Blacklist::getParkId, parkId)
                .eq(Blacklist::getPlate, plateNum)
                .eq(Blacklist::getStatus, 0)
                .orderByDesc(Blacklist::getId)));
    }

    @Override
    public boolean updateById(Blacklist blacklist) {
        // Gives true only when at least one row changed, so an unknown id gives false.
        return blacklistDao.updateById(blacklist) > 0;
    }

    @Override
    public ObjectResponse<Integer> addBlackList(Blacklist blacklist) {
        // The insert fills the generated id into the entity, and that id is what the response
        // carries.
        blacklistDao.insert(blacklist);
        return ObjectResponse.success(blacklist.getId());
    }
}
