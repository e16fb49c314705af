package com.ellerix.park.dao.vip;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.fee.domain.entity.vip.VipPlate;

import org.apache.ibatis.annotations.Mapper;

/**
 * 月卡车辆表(VipPlate) Mapper 接口
 */
@Mapper
public interface NewVipPlateMapper extends SuperMapper<VipPlate> {

}
