package com.ellerix.basics.dao.device;

import com.ellerix.basics.domain.entity.device.Heartbeat;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/** Stand-in for the platform's park heartbeat mapper. */
@Mapper
public interface HeartbeatDao extends SuperMapper<Heartbeat> {

    List<Heartbeat> getOffline(@Param("seconds") Integer seconds);

    Heartbeat getLast(@Param("parkId") Long parkId, @Param("deviceNo") String deviceNo);

    int insertStatusInfo(Heartbeat heartbeat);

    int updateStatusById(Heartbeat heartbeat);
}
