package com.ellerix.park.service.parkvip;

import com.ellerix.cloudcenter.domain.parkvip.ParkVip;
import com.ellerix.db.mybatis.base.service.IBaseService;

import java.io.Serializable;

/**
 * 企业VIP信息表 
 *
 */
public interface ParkVipService extends IBaseService<ParkVip> {

    /** 
     * 通过id获取企业VIP信息表 
     *
     * @param id    主键
     * @return
     */
    ParkVip getParkVipById(Long id);
    
    /** 
     * 通过车场id获取企业VIP信息表
     *
     * @param id    主键
     * @return
     */
    ParkVip getParkVipByParkId(Serializable  id);

    /**
     * 通过车场code获取vip车场
     *
     * @param code    编号
     * @return
     */
    ParkVip getParkVipByParkCode(String  code) ;

    /** 
     * 添加企业VIP信息表 
     *
     * @param parkVip    实体
     * @return
     */
    Boolean addParkVip(ParkVip parkVip);

    /** 
     * 修改企业VIP信息表 
     *
     * @param parkVip    实体
     * @return
     */
    Boolean modifyParkVip(ParkVip parkVip);

    /** 
     * 删除企业VIP信息表 
     *
     * @param id    主键
     * @return
     */
    Boolean removeParkVipById(Long id);

}
