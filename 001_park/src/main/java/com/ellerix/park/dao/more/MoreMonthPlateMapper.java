package com.ellerix.park.dao.more;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.more.MoreMonthPlate;

import org.apache.ibatis.annotations.Mapper;

/**
 * <p>
 * 车主续期车牌表 Mapper 接口
 * </p>
 *
 */
@Mapper
public interface MoreMonthPlateMapper extends SuperMapper<MoreMonthPlate> {

}
