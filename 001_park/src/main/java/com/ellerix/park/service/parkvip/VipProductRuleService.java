package com.ellerix.park.service.parkvip;

import com.ellerix.cloudcenter.domain.parkvip.VipProductRule;
import com.ellerix.db.mybatis.base.service.IBaseService;

/**
 * 购买的VIP产品规则 
 *
 */
public interface VipProductRuleService extends IBaseService<VipProductRule> {

    /** 
     * 通过id获取购买的VIP产品规则 
     *
     * @param id    主键
     * @return
     */
    VipProductRule getVipProductRuleById(Long id);

    /** 
     * 添加购买的VIP产品规则 
     *
     * @param vipProductRule    实体
     * @return
     */
    Boolean addVipProductRule(VipProductRule vipProductRule);

    /** 
     * 修改购买的VIP产品规则 
     *
     * @param vipProductRule    实体
     * @return
     */
    Boolean modifyVipProductRule(VipProductRule vipProductRule);

    /** 
     * 删除购买的VIP产品规则 
     *
     * @param id    主键
     * @return
     */
    Boolean removeVipProductRuleById(Long id);

}
