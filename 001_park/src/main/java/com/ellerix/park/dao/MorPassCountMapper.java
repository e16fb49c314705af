/*
 * MyBatis mapper for MorPassCount entities using only SuperMapper's inherited methods, with
 * @Mapper registering it for scanning.
 */
package com.ellerix.park.dao;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.MorPassCount;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface MorPassCountMapper extends SuperMapper<MorPassCount> {

}
