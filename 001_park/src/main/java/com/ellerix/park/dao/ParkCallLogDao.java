/*
 * Data access for barrier call logs: insert and update, lookup by message code, and a filtered
 * list with a matching count.
 */
package com.ellerix.park.dao;

import com.ellerix.park.domain.entity.park.ParkCallLog;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 *
 * 道闸呼叫日志
 *
 */
public interface ParkCallLogDao {

    int insert(ParkCallLog parkCallLog);

    int update(ParkCallLog parkCallLog);

    ParkCallLog selectByCode(@Param("messageCode") String messageCode);

    List<ParkCallLog> selectCallLogList(@Param("parkId") String parkId,@Param("status") Integer status,
                                        @Param("startTime") String startTime,@Param("endTime") String endTime,
                                        @Param("direction") List<Integer> direction);

    /**
     * Takes the same five filters as selectCallLogList, with direction as a list of values, so
     * callers can pair the count with that list.
     */
    int countCallLogList(@Param("parkId") String parkId,@Param("status") Integer status,
                         @Param("startTime") String startTime,@Param("endTime") String endTime,
                         @Param("direction") List<Integer> direction);

}
