/*
 * Declares the service for park recovery records. On top of the inherited base service it offers
 * create, read, update and delete by id, and lookups by one park id or a list of park ids. It also
 * offers a park-name search narrowed by a collection of park ids and a status, and a count over a
 * park id list.
 */
package com.ellerix.park.service.park;

import com.ellerix.db.mybatis.base.service.IBaseService;
import com.ellerix.park.domain.entity.park.ParkRecovery;
import com.ellerix.park.domain.vo.ParkRecoveryVo;

import java.util.Collection;
import java.util.List;

/**
 * <p>
 *  服务类
 * </p>
 */
public interface ParkRecoveryService extends IBaseService<ParkRecovery> {

    /**
    * <p>
    * 根据编号获取
    * </p>
    */
    public ParkRecovery getParkRecoveryById(Long id);

    /**
    * <p>
    * 添加
    * </p>
    */
    public Boolean addParkRecovery(ParkRecovery parkRecovery);

    /**
    * <p>
    * 修改
    * </p>
    */
    public Boolean modifyParkRecovery(ParkRecovery parkRecovery);

    /**
    * <p>
    * 移除
    * </p>
    */
    public Boolean removeParkRecoveryById(Long id);

    /**
     * Single-park lookup that returns one record, unlike the two list-based lookups that follow.
     */
    public ParkRecovery getParkRecoveryByParkId(Long parkId);

    public List<ParkRecovery> getParkRecoveryByParkIds(List<Long> parkIds);

    /**
     * Takes the same list of park ids as getParkRecoveryByParkIds but is declared as a separate
     * query.
     */
    public List<ParkRecovery> getOpenParkRecoveryByParkIds(List<Long> parkIds);

    /**
     * 根据名称查询停车场信息
     * @param parkName
     * @return
     */
    public List<ParkRecoveryVo> getBaseParkName(String parkName, Collection<Long> parkIds, Integer status);

    /**
     * 获取已开通对账的停车场数量
     * @param parkIds
     * @return
     */
    Integer getOpenedCount(List<Long> parkIds);
}
