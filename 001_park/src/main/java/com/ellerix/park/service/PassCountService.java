/*
 * Contract for MorPassCount vehicle pass statistics on IBaseService: get, add, modify and remove
 * by id or entity, plus a lookup by serial number scoped to one park.
 */
package com.ellerix.park.service;

import com.ellerix.db.mybatis.base.service.IBaseService;
import com.ellerix.park.domain.entity.MorPassCount;

/**
 * <p>
 * 车辆通行统计 服务类
 * </p>
 */
public interface PassCountService extends IBaseService<MorPassCount> {

    MorPassCount getMorPassCountById(Long id);

    MorPassCount getMorPassCountBySerialNumber(String serialNumber,Long parkId);

    Boolean addMorPassCount(MorPassCount morPassCount);

    Boolean modifyMorPassCount(MorPassCount morPassCount);

    Boolean removeMorPassCountById(Long id);
}
