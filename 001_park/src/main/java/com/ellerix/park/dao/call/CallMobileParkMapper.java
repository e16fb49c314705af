/*
 * Mapper for CallMobilePark entities, registered by @Mapper and using only the methods SuperMapper
 * provides.
 */
package com.ellerix.park.dao.call;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.call.CallMobilePark;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface CallMobileParkMapper extends SuperMapper<CallMobilePark> {
}
