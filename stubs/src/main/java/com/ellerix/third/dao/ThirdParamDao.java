package com.ellerix.third.dao;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.third.domain.entity.third.ThirdParam;
import org.apache.ibatis.annotations.Mapper;

/** Stand-in for the third service's mapper of parks' third-party links. */
@Mapper
public interface ThirdParamDao extends SuperMapper<ThirdParam> {
}
