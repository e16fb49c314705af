package com.ellerix.basics.dao.device;

import com.ellerix.basics.domain.entity.device.HeartbeatOffline;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/** Stand-in for the platform's heartbeat offline record mapper. */
@Mapper
public interface HeartbeatOfflineDao extends SuperMapper<HeartbeatOffline> {

    HeartbeatOffline selectLast(@Param("parkId") Long parkId, @Param("deviceNo") String deviceNo);
}
