/*
 * Keeps the arrears-recovery service records of each park and answers which parks have the service
 * open today. Plain create, read, update and delete go straight to the base service. The park
 * lookups build MyBatis-Plus lambda queries. Both open checks compare each row's start and end
 * against one string from today(), so a row with start <= today <= end counts as open. An empty
 * park id list gives an empty result in the list lookups, while getOpenedCount drops the park
 * filter instead.
 */
package com.ellerix.park.service.park.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.common.utils.DateTools;
import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.park.dao.park.ParkRecoveryMapper;
import com.ellerix.park.domain.entity.park.ParkRecovery;
import com.ellerix.park.domain.vo.ParkRecoveryVo;
import com.ellerix.park.service.park.ParkRecoveryService;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Service;

/**
 * 欠费追缴服务开通记录：起止日期（yyyy-MM-dd，含两端）覆盖今天的记录为已开通
 */
@Service
public class ParkRecoveryServiceImpl extends BaseServiceImpl<ParkRecoveryMapper, ParkRecovery> implements ParkRecoveryService {

    @Override
    public ParkRecovery getParkRecoveryById(Long id) {
        return getById(id);
    }

    @Override
    public Boolean addParkRecovery(ParkRecovery parkRecovery) {
        return save(parkRecovery);
    }

    @Override
    public Boolean modifyParkRecovery(ParkRecovery parkRecovery) {
        return updateById(parkRecovery);
    }

    @Override
    public Boolean removeParkRecoveryById(Long id) {
        return removeById(id);
    }

    /**
     * Ordering by id descending makes the single row taken the most recently inserted record of
     * the park when several exist.
     */
    @Override
    public ParkRecovery getParkRecoveryByParkId(Long parkId) {
        return selectLimitOne(Wrappers.lambdaQuery(ParkRecovery.class)
                .eq(ParkRecovery::getParkId, parkId)
                .orderByDesc(ParkRecovery::getId));
    }

    @Override
    public List<ParkRecovery> getParkRecoveryByParkIds(List<Long> parkIds) {
        // A null or empty id list returns an empty list without querying, so no empty IN clause is
        // ever built.
        if (CollectionUtils.isEmpty(parkIds)) {
            return Collections.emptyList();
        }
        return list(Wrappers.lambdaQuery(ParkRecovery.class)
                .in(ParkRecovery::getParkId, parkIds));
    }

    @Override
    public List<ParkRecovery> getOpenParkRecoveryByParkIds(List<Long> parkIds) {
        if (CollectionUtils.isEmpty(parkIds)) {
            return Collections.emptyList();
        }
        // Read once so the start and end bounds compare against the same day, even if the query
        // runs across midnight.
        String today = today();
        return list(Wrappers.lambdaQuery(ParkRecovery.class)
                .in(ParkRecovery::getParkId, parkIds)
                .le(ParkRecovery::getStartTime, today)
                .ge(ParkRecovery::getEndTime, today));
    }

    @Override
    public List<ParkRecoveryVo> getBaseParkName(String parkName, Collection<Long> parkIds, Integer status) {
        // Today's yyyy-MM-dd string goes to the mapper query together with the filters, which are
        // passed through unchanged.
        return getBaseMapper().selectBaseParkName(parkName, parkIds, status, today());
    }

    @Override
    public Integer getOpenedCount(List<Long> parkIds) {
        String today = today();
        // The park filter is added only when the list is non-empty and lacks -1. A null, empty or
        // -1-containing list counts the open rows of every park; for example [3, -1] counts
        // everywhere. Math.toIntExact throws ArithmeticException if the count exceeds the int
        // range.
        return Math.toIntExact(count(Wrappers.lambdaQuery(ParkRecovery.class)
                .in(CollectionUtils.isNotEmpty(parkIds) && !parkIds.contains(-1L), ParkRecovery::getParkId, parkIds)
                .le(ParkRecovery::getStartTime, today)
                .ge(ParkRecovery::getEndTime, today)));
    }

    private String today() {
        // Reads the clock on each call, so each query method takes it once and reuses the value.
        return DateTools.getFormat("yyyy-MM-dd", new Date());
    }
}
