package com.ellerix.park.dao.parkvip;

import com.ellerix.cloudcenter.domain.parkvip.VipEquitiesCount;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;

import org.apache.ibatis.annotations.Mapper;

/**
 * 停车场特权总数与可购次数
 */

@Mapper
public interface VipEquitiesCountMapper extends SuperMapper<VipEquitiesCount> {
}
