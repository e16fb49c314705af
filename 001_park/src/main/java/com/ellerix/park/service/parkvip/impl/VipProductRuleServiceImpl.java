/*
 * Plain CRUD service for the rules of purchased VIP products. All four methods pass their argument
 * unchanged to the inherited base service, adding no queries or checks.
 */
package com.ellerix.park.service.parkvip.impl;

import com.ellerix.cloudcenter.domain.parkvip.VipProductRule;
import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.park.dao.parkvip.VipProductRuleMapper;
import com.ellerix.park.service.parkvip.VipProductRuleService;

import org.springframework.stereotype.Service;

/**
 * 购买的VIP产品规则
 *
 */
@Service
public class VipProductRuleServiceImpl extends BaseServiceImpl<VipProductRuleMapper, VipProductRule> implements VipProductRuleService{

    @Override
    public VipProductRule getVipProductRuleById(Long id) {
        return this.getById(id);
    }

    @Override
    public Boolean addVipProductRule(VipProductRule vipProductRule) {
        return this.save(vipProductRule);
    }

    @Override
    public Boolean modifyVipProductRule(VipProductRule vipProductRule) {
        // Updates the row matched by the entity's id, so that id has to be set.
        return this.updateById(vipProductRule);
    }

    @Override
    public Boolean removeVipProductRuleById(Long id) {
        return this.removeById(id);
    }
}
