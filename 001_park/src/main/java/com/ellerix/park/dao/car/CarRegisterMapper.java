package com.ellerix.park.dao.car;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.car.CarRegister;

import org.apache.ibatis.annotations.Mapper;

/**
 * <p>
 * 车辆登记表 Mapper 接口
 * </p>
 */
@Mapper
public interface CarRegisterMapper extends SuperMapper<CarRegister> {

}
