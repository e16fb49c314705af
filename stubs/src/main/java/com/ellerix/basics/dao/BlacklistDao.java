package com.ellerix.basics.dao;

import com.ellerix.basics.domain.entity.Blacklist;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;

import org.apache.ibatis.annotations.Mapper;

/**
 * Stand-in for the basics service's mapper of the park black list.
 */
@Mapper
public interface BlacklistDao extends SuperMapper<Blacklist> {
}
