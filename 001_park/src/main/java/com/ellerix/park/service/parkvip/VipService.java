package com.ellerix.park.service.parkvip;

import com.ellerix.cloudcenter.domain.parkvip.Vip;
import com.ellerix.db.mybatis.base.service.IBaseService;

/**
 * VIP产品
 *
 */
public interface VipService extends IBaseService<Vip> {

    /** 
     * 通过id获取VIP产品
     *
     * @param id    主键
     * @return
     */
    Vip getVipById(Long id);

    /** 
     * 添加VIP产品
     *
     * @param vip    实体
     * @return
     */
    Boolean addVip(Vip vip);

    /** 
     * 修改VIP产品
     *
     * @param vip    实体
     * @return
     */
    Boolean modifyVip(Vip vip);

    /** 
     * 删除VIP产品
     *
     * @param id    主键
     * @return
     */
    Boolean removeVipById(Long id);

}
