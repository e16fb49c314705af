package com.ellerix.third.dao.send;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.third.domain.entity.third.SendInfo;
import org.apache.ibatis.annotations.Mapper;

/**
 * Stand-in for the platform's mapper of the shared send queue table.
 */
@Mapper
public interface SendinfoDao extends SuperMapper<SendInfo> {
}
