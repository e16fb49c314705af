/*
 * Reads and updates per-park free-space rows through MyBatis-Plus and ParkFreespaceDao, and
 * implements the ParkFreeSpaceService API. Reads are wrapped in ObjectResponse and give a
 * not-found response when no row matches. Writes locate rows by park id rather than by row id.
 * Counter changes go straight to custom mapper methods. The batch update works out free_space in
 * SQL from real_free_space, kept within 0 and total_num. parkService serves only the private
 * interior-park check.
 */
package com.ellerix.park.service.park.impl;

import com.baomidou.mybatisplus.core.enums.SqlMethod;
import com.baomidou.mybatisplus.core.toolkit.Constants;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.basics.dao.park.ParkRegionDao;
import com.ellerix.cloudcenter.api.park.ParkFreeSpaceService;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.park.dao.park.ParkFreespaceDao;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.domain.entity.park.ParkFreespace;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.ibatis.binding.MapperMethod;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 停车场服务实现类
 *
 */
@Service("parkFreeSpaceService")
public class ParkFreeSpaceServiceImpl extends BaseServiceImpl<ParkFreespaceDao, ParkFreespace> implements ParkFreeSpaceService {

    private static final Logger log = LoggerFactory.getLogger(ParkFreeSpaceServiceImpl.class);

    @Resource
    private ParkRegionDao parkRegionDao;

    /**
     * Used by isInteriorPark to fetch the Park entity for a park id.
     */
    @Resource
    private ParkService parkService;

    @Override
    public ObjectResponse<ParkFreespace> getSpaceByPark(long parkId) {
        ParkFreespace space = getBaseMapper().selectLimitOne(Wrappers.lambdaQuery(ParkFreespace.class)
                .eq(ParkFreespace::getParkId, parkId));
        // A null row, meaning no row for this park id, becomes a not-found response.
        return ObjectResponse.returnNotFoundIfNull(space);
    }

    /**
     * Builds a map from park id to that park's free-space row, wrapped in an ObjectResponse.
     */
    public ObjectResponse<Map<Long, ParkFreespace>> getSpacesByPark(Collection<Long> parkIds) {
        List<ParkFreespace> spaces = getBaseMapper().selectList(Wrappers.lambdaQuery(ParkFreespace.class)
                .in(ParkFreespace::getParkId, parkIds));
        if (CollectionUtils.isEmpty(spaces)) {
            // No matching rows gives a not-found response rather than a success with an empty map.
            return ObjectResponse.returnNotFoundIfNull(null);
        }
        return ObjectResponse.success(spaces.stream()
                .collect(Collectors.toMap(space -> space.getParkId().longValue(), Function.identity(), (older, newer) -> newer)));
    }

    @Override
    public void updateFreeSpaceByPark(Long parkId, Integer freeSpace) {
        getBaseMapper().updateFreeSpaceByPark(parkId, freeSpace);
    }

    public boolean insertFreeSpace(ParkFreespace space) {
        return save(space);
    }

    public boolean updateByPark(ParkFreespace space) {
        // Nulling the id keeps it out of the SET clause, and the caller's object loses its id.
        // Every row with this park id receives the same non-null values.
        space.setId(null);
        Long parkId = space.getParkId();
        return update(space, Wrappers.lambdaQuery(ParkFreespace.class)
                .eq(ParkFreespace::getParkId, parkId));
    }

    public int addFreeSpaceByPark(long parkId, int num) {
        return getBaseMapper().addFreeSpaceByPark(parkId, num);
    }

    public int addFreeSpaceByParks(Map<Long, Integer> parkMap) {
        return getBaseMapper().addFreeSpaceByParkMap(parkMap);
    }

    public boolean updateBatchByParkId(Collection<ParkFreespace> list) {
        // Reuses the base mapper's standard update statement, which takes both an entity and a
        // wrapper.
        String sqlStatement = getSqlStatement(SqlMethod.UPDATE);
        // Runs one update per entity, sent in JDBC batches of DEFAULT_BATCH_SIZE, and returns the
        // batch result.
        return executeBatch(list, DEFAULT_BATCH_SIZE, (sqlSession, entity) -> {
            MapperMethod.ParamMap<Object> param = new MapperMethod.ParamMap<>();
            param.put(Constants.ENTITY, entity);
            // 空闲车位取实际空闲车位，并限制在 0 到总车位数之间
            param.put(Constants.WRAPPER, Wrappers.lambdaUpdate(entityClass)
                    .setSql("`free_space` = (case            when `real_free_space` < 0 then 0            when `real_free_space` > `total_num` then `total_num`            else `real_free_space`        end)")
                    .eq(ParkFreespace::getParkId, entity.getParkId())
                    .ne(ParkFreespace::getRealFreeSpace, entity.getRealFreeSpace()));
            sqlSession.update(sqlStatement, param);
        });
    }

    public int updateFreeSpace(Long parkId) {
        return getBaseMapper().updateFreeSpace(parkId);
    }

    /**
     * 检查停车场是否为内场
     */
    private boolean isInteriorPark(Long parkId) {
        ObjectResponse<Park> parkObjectResponse = parkService.findByParkId(parkId);
        // A failed lookup response counts as not interior.
        if (ObjectResponse.isSuccess(parkObjectResponse)) {
            Park park = parkObjectResponse.getData();
            // Calling equals on the constant avoids a NullPointerException when isInterior is
            // null; null or any value other than 1 means not interior.
            return Integer.valueOf(1).equals(park.getIsInterior());
        }
        return false;
    }


}
