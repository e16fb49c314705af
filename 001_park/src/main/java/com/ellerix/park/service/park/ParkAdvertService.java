package com.ellerix.park.service.park;

import com.ellerix.db.mybatis.base.service.IBaseService;
import com.ellerix.park.domain.entity.park.ParkAdvert;

/**
 * <p>
 *  服务类
 * </p>
 */
public interface ParkAdvertService extends IBaseService<ParkAdvert> {

    /**
    * <p>
    * 根据编号获取
    * </p>
    */
    public ParkAdvert getParkAdvertById(Long id);

    /**
    * <p>
    * 添加
    * </p>
    */
    public Boolean addParkAdvert(ParkAdvert parkAdvert);

    /**
    * <p>
    * 修改
    * </p>
    */
    public Boolean modifyParkAdvert(ParkAdvert parkAdvert);

    /**
    * <p>
    * 移除
    * </p>
    */
    public Boolean removeParkAdvertById(Long id);

    /**
     * Looks up the park's advert by numeric park id.
     */
    public ParkAdvert getByParkId(Integer parkId);
    
    /**
     * Same as getByParkId but keyed by the park code string.
     */
    public ParkAdvert getByParkCode(String parkCode);
}
