/*
 * Mapper for batch-send subtask rows, with a query listing the subtasks that belong to one
 * batch-send task id.
 */
package com.ellerix.park.dao;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.BatchsendTaskSub;

import java.util.List;

public interface BatchsendTaskSubDao extends SuperMapper<BatchsendTaskSub> {

    List<BatchsendTaskSub> selectListByTaskId(String batchsendTaskId);
}
