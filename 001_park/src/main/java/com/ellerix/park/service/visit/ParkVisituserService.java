/*
 * Declares the visitor service contract: get, add, modify and remove by id, plus lookup of a
 * visitor by user id.
 */
package com.ellerix.park.service.visit;

import com.ellerix.db.mybatis.base.service.IBaseService;
import com.ellerix.park.domain.entity.ParkVisituser;

/**
 * <p>
 * 访客表 服务类
 * </p>
 *
 */
public interface ParkVisituserService extends IBaseService<ParkVisituser> {

    ParkVisituser getParkVisituserById(Long id);

    Boolean addParkVisituser(ParkVisituser entity);

    Boolean modifyParkVisituser(ParkVisituser entity);

    Boolean removeParkVisituserById(Long id);

    /**
     * Takes an Integer user id, unlike the Long ids of the other methods.
     */
    ParkVisituser getParkVisituserByUserId(Integer userId);
}
