package com.ellerix.basics.service.device;

import com.ellerix.basics.domain.entity.device.HeartbeatOffline;
import com.ellerix.db.mybatis.base.service.IBaseService;

import java.util.List;

/** Stand-in for the basics service's heartbeat offline record service. */
public interface HeartbeatOfflineService extends IBaseService<HeartbeatOffline> {

    List<HeartbeatOffline> getNoFinishLastByParkId(List<Long> parkIds);

    List<HeartbeatOffline> getNoFinishChargeLastByChargeId(Long parkId, List<String> chargeIds);
}
