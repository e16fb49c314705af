package com.ellerix.park.service.parkvip;

import com.ellerix.cloudcenter.domain.parkvip.VipEquitiesCount;
import com.ellerix.db.mybatis.base.service.IBaseService;

/**
 * VIP权益核销条目表 
 *
 */
public interface VipEquitiesCountService extends IBaseService<VipEquitiesCount> {

    /** 
     * 通过id获取VIP权益核销条目表 
     *
     * @param id    主键
     * @return
     */
    VipEquitiesCount getVipEquitiesCountById(Long id);

    /** 
     * 添加VIP权益核销条目表 
     *
     * @param vipEquitiesCount    实体
     * @return
     */
    Boolean addVipEquitiesCount(VipEquitiesCount vipEquitiesCount);

    /** 
     * 修改VIP权益核销条目表 
     *
     * @param vipEquitiesCount    实体
     * @return
     */
    Boolean modifyVipEquitiesCount(VipEquitiesCount vipEquitiesCount);

    /** 
     * 删除VIP权益核销条目表 
     *
     * @param id    主键
     * @return
     */
    Boolean removeVipEquitiesCountById(Long id);

}
