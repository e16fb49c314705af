package com.ellerix.park.dao.work;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.WorkOrder;

import org.apache.ibatis.annotations.Mapper;

/**
 * 停车场工单 Mapper 接口
 */
@Mapper
public interface WorkOrderMapper extends SuperMapper<WorkOrder> {

}
