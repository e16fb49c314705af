package com.ellerix.cloudcenter.api.park;

import com.ellerix.cloudcenter.domain.response.ChannelAlarmDto;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.domain.entity.ChannelAlarm;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the remote interface of lane alarms.
 */
public interface ChannelAlarmService {
    ObjectResponse addAlarm(ChannelAlarm channelAlarm);

    ObjectResponse updateStatus(ChannelAlarm channelAlarm);

    List<ChannelAlarm> getChannelAlarmByPark(Long parkId, String channelCode);

    List<ChannelAlarm> getChannelAlarmTimeOut(Long parkId, Integer status, Date time);

    ObjectResponse<List<ChannelAlarmDto>> getChannelAlarm(List<Long> parkIds, Integer pageNo, Integer pageSize);

    ObjectResponse<Integer> getChannelAlarmCount(List<Long> parkIds);
}
