package com.ellerix.park.dao.car;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.car.CarClean;

import org.apache.ibatis.annotations.Mapper;

/**
 * <p>
 * 车辆清理表 Mapper 接口
 * </p>
 *
 */
@Mapper
public interface CarCleanMapper extends SuperMapper<CarClean> {

}
