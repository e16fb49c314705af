/*
 * Contract for heartbeats from pure cloud cameras and long-range readers, keyed by device serial
 * number.
 */
package com.ellerix.park.service.report.full;

import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.domain.vo.full.KeepAliveVo;

/**
 * 纯云相机、远距离读头心跳上报
 */
public interface FullHeartbeatService {

    ObjectResponse<?> heartbeat(KeepAliveVo keepAliveVo, String sn);
}
