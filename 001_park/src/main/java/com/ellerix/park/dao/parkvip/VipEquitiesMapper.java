package com.ellerix.park.dao.parkvip;

import com.ellerix.cloudcenter.domain.parkvip.VipEquities;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;

import org.apache.ibatis.annotations.Mapper;

/**
 * 停车场特权
 */
@Mapper
public interface VipEquitiesMapper extends SuperMapper<VipEquities> {

}
