package com.ellerix.park.dao.more;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.more.MoreMonthPark;

import org.apache.ibatis.annotations.Mapper;

/**
 * <p>
 * 车主续期车场表 Mapper 接口
 * </p>
 *
 */
@Mapper
public interface MoreMonthParkMapper extends SuperMapper<MoreMonthPark> {

}
