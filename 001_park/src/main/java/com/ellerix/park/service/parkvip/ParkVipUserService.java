package com.ellerix.park.service.parkvip;

import com.ellerix.cloudcenter.domain.parkvip.ParkVipUser;
import com.ellerix.db.mybatis.base.service.IBaseService;

/**
 * VIP车主信息 
 *
 */
public interface ParkVipUserService extends IBaseService<ParkVipUser> {

    /** 
     * 通过id获取VIP车主信息 
     *
     * @param id    主键
     * @return
     */
    ParkVipUser getParkVipUserById(Long id);
    /**
     * 通过用户信息获取车主信息
     *
     * @param parkVipUser    用户信息
     * @return
     */
    ParkVipUser getOneByEntity(ParkVipUser parkVipUser);

    /**
     * 添加VIP车主信息
     *
     * @return
     */
    Boolean addParkVipUser(ParkVipUser parkVipUser);

    /**
     * 修改VIP车主信息 
     *
     * @param parkVipUser    实体
     * @return
     */
    Boolean modifyParkVipUser(ParkVipUser parkVipUser);

    /** 
     * 删除VIP车主信息 
     *
     * @param id    主键
     * @return
     */
    Boolean removeParkVipUserById(Long id);

}
