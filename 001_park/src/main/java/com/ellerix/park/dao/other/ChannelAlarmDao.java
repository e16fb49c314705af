/*
 * MyBatis persistence interface for channel alarms: it inserts and updates ChannelAlarm rows and
 * reads them by park and channel, by a list of parks with paging, by status and time, or by a
 * ChannelAlarmParam.
 */
package com.ellerix.park.dao.other;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.ellerix.cloudcenter.rpc.domain.param.ChannelAlarmParam;
import com.ellerix.park.domain.entity.ChannelAlarm;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 通道报警
 */
public interface ChannelAlarmDao {

    int insert(ChannelAlarm channelAlarm);

    ChannelAlarm selectOneByParkIdAndChannelCode(@Param("parkId") Long parkId, @Param("channelCode") String channelCode, @Param("alarmType") Integer alarmType);

    List<ChannelAlarm> selectByParkIdAndChannelCode(@Param("parkId") Long parkId, @Param("channelCode") String channelCode);

    int updateById(ChannelAlarm channelAlarm);

    List<ChannelAlarm> selectAlarmList(Page<?> Page, @Param("parkIds") List<Long> parkIds);

    Integer selectAlarmCount(@Param("parkIds") List<Long> parkIds);

    void update(ChannelAlarm channelAlarm);

    List<ChannelAlarm> getChannelAlarmTimeOut(@Param("parkId") Long parkId, @Param("status") Integer status, @Param("time") Date time);

    List<ChannelAlarm> getAlarmsByParam(ChannelAlarmParam param);
}
