package com.ellerix.park.dao.work;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.WorkOrderTransitionDetail;

import org.apache.ibatis.annotations.Mapper;

/**
 * 交接单详情 Mapper 接口
 */
@Mapper
public interface WorkOrderTransitionDetailMapper extends SuperMapper<WorkOrderTransitionDetail> {

}
