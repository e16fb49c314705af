package com.ellerix.park.service.parkvip;

import com.ellerix.cloudcenter.domain.parkvip.VipEquities;
import com.ellerix.db.mybatis.base.service.IBaseService;

import java.io.Serializable;

/**
 * VIP权益明细
 *
 */
public interface VipEquitiesService extends IBaseService<VipEquities> {

    /** 
     * 通过id获取VIP权益明细
     *
     * @param id    主键
     * @return
     */
    VipEquities getVipEquitiesById(java.io.Serializable id);

    /** 
     * 添加VIP权益明细
     *
     * @param vipEquities    实体
     * @return
     */
    Boolean addVipEquities(VipEquities vipEquities);

    /** 
     * 修改VIP权益明细
     *
     * @param vipEquities    实体
     * @return
     */
    Boolean modifyVipEquities(VipEquities vipEquities);

    /** 
     * 删除VIP权益明细
     *
     * @param id    编号自增
     * @return
     */
    Boolean removeVipEquitiesById(Long id);

}
