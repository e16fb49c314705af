/*
 * Service contract for the parks linked to a group monthly card, adding a lookup by card id to the
 * base CRUD service.
 */
package com.ellerix.park.service.more;

import com.ellerix.db.mybatis.base.service.IBaseService;
import com.ellerix.park.domain.entity.more.MoreMonthPark;

import java.util.List;

/**
 * 集团月卡关联车场
 */
public interface MoreMonthParkService extends IBaseService<MoreMonthPark> {

    List<MoreMonthPark> getMonthParkByMoreMonthId(Long moreMonthId);
}
