package com.ellerix.basics.dao;

import com.ellerix.basics.domain.entity.Blacklist;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import org.apache.ibatis.annotations.Mapper;

/** Stand-in for the platform's park blacklist mapper. */
@Mapper
public interface BlacklistDao extends SuperMapper<Blacklist> {
}
