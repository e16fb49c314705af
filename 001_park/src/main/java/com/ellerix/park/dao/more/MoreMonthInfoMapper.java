package com.ellerix.park.dao.more;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.more.MoreMonthInfo;

import org.apache.ibatis.annotations.Mapper;

/**
 * <p>
 * 车辆续期信息表 Mapper 接口
 * </p>
 *
 */
@Mapper
public interface MoreMonthInfoMapper extends SuperMapper<MoreMonthInfo> {

}
