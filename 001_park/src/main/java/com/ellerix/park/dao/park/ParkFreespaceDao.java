/*
 * Mapper for the table of each park's remaining parking spaces. The one default method reads a
 * park's free-space column through a lambda query. The other methods are bound statements that
 * set, add to, sync or recalculate that count for one park, a collection of parks, or a map of
 * park id to amount.
 */
package com.ellerix.park.dao.park;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.park.ParkFreespace;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 停车场剩余车位表 Mapper 接口
 * </p>
 *
 */

public interface ParkFreespaceDao extends SuperMapper<ParkFreespace> {

    /**
     * Reads the free-space column of the row for the given park and returns it as a primitive int.
     */
    default int selectParkFree(Long parkId) {
        // Only the free-space column is selected, matched by equality on park id. The result is a
        // boxed Integer and may be null if no row matches.
        Integer freeSpace = selectOneColumn(ParkFreespace::getFreeSpace,
            Wrappers.<ParkFreespace>lambdaQuery()
                .eq(ParkFreespace::getParkId, parkId));
        // NumberUtils.toPrimitive turns the boxed value into the int this method returns.
        return NumberUtils.toPrimitive(freeSpace);
    }

    /**
     * 更新剩余车位
     */
    int updateFreeSpaceByPark(@Param("parkId") long parkId, @Param("freeSpace") int freeSpace);

    /**
     * 更新剩余车位
     */
    int addFreeSpaceByPark(@Param("parkId") long parkId, @Param("num") int num);

    /**
     * 更新剩余车位
     */
    int addFreeSpaceByParks(@Param("parkIds") Collection<Long> parkIds, @Param("num") int num);

    /**
     * 更新剩余车位
     */
    int addFreeSpaceByParkMap(@Param("parkIdMap") Map<Long, Integer> parkIdMap);

    /**
     * 同步更新剩余车位
     */
    int syncFreeSpaceByPark(@Param("parkId") long parkId);

    /**
     * 同步更新剩余车位
     */
    int syncFreeSpaceByParks(@Param("parkIds") Collection<Long> parkIds);

    /**
     * 更新剩余车位
     */
    int updateFreeSpace(@Param("parkId") Long parkId);

    /**
     * Sets each park's free space to the sum of its regions' free space.
     */
    int calculateFreeSpaceByParks(@Param("parkIds") Collection<Long> parkIds);

}
