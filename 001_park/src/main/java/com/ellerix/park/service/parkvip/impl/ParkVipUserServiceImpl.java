/*
 * Stores VIP owner records and finds one by example. The CRUD methods forward to the inherited
 * base service, and getOneByEntity builds its filter from a sample entity.
 */
package com.ellerix.park.service.parkvip.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.cloudcenter.domain.parkvip.ParkVipUser;
import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.park.dao.parkvip.ParkVipUserMapper;
import com.ellerix.park.service.parkvip.ParkVipUserService;

import org.springframework.stereotype.Service;

/**
 * VIP车主信息
 *
 */
@Service
public class ParkVipUserServiceImpl extends BaseServiceImpl<ParkVipUserMapper, ParkVipUser> implements ParkVipUserService{

    @Override
    public ParkVipUser getParkVipUserById(Long id) {
        return this.getById(id);
    }

    @Override
    public ParkVipUser getOneByEntity(ParkVipUser parkVipUser){
        // MyBatis-Plus turns the sample's non-null fields into equality conditions. The limit 1
        // makes the call return the first match, or null when none matches, instead of failing
        // when several rows match.
        return this.getOne(Wrappers.lambdaQuery(parkVipUser).last("limit 1"));
    }

    @Override
    public Boolean addParkVipUser(ParkVipUser parkVipUser) {
        return this.save(parkVipUser);
    }

    @Override
    public Boolean modifyParkVipUser(ParkVipUser parkVipUser) {
        return this.updateById(parkVipUser);
    }

    @Override
    public Boolean removeParkVipUserById(Long id) {
        return this.removeById(id);
    }

}
