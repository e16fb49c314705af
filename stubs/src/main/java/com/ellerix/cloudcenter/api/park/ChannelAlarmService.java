package com.ellerix.cloudcenter.api.park;

import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.domain.entity.ChannelAlarm;
import java.util.List;

/**
 * Stand-in for the remote interface of lane alarms.
 */
public interface ChannelAlarmService {
    ObjectResponse addAlarm(ChannelAlarm channelAlarm);

    List<ChannelAlarm> getChannelAlarmByPark(Long parkId, String channelCode);
}
