/*
 * Mapper for batch-send task rows: fetches the newest row matching an example entity and updates
 * one task's time by task id.
 */
package com.ellerix.park.dao;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.BatchsendTask;

import java.util.Date;

import org.apache.ibatis.annotations.Param;

public interface BatchsendTaskDao extends SuperMapper<BatchsendTask> {

    /**
     * Set fields of task become query conditions, and sorting by id descending puts the highest-id
     * match first for selectLimitOne.
     */
    default BatchsendTask selectOneByEntity(BatchsendTask task){
       return selectLimitOne(Wrappers.lambdaQuery(task).orderByDesc(BatchsendTask::getId));
    }

    void updateTime(@Param("taskId") String taskId, @Param("updateTime") Date updateTime);
}
