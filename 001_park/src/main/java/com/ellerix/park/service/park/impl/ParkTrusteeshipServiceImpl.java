/*
 * Stores park custody periods and answers queries by park, by end date, and for expiry warnings.
 * saveParkTrusteeship upserts through getParkTrusteeshipByParkId, keyed by park id rather than row
 * id. The two warning lists split rows by end time around the current moment: one looks
 * NEAR_EXPIRE_DAYS ahead and one looks back. The paged search converts the MyBatis-Plus page into
 * the common Page type.
 */
package com.ellerix.park.service.park.impl;

import cn.hutool.core.date.DateUtil;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.ellerix.cloudcenter.domain.park.query.ParkTrusteeshipParam;
import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.park.dao.ParkTrusteeshipMapper;
import com.ellerix.park.domain.entity.ParkTrusteeship;
import com.ellerix.park.service.park.ParkTrusteeshipService;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Park custody periods: one row per park, with its start and end time.
 */
@Service
public class ParkTrusteeshipServiceImpl extends BaseServiceImpl<ParkTrusteeshipMapper, ParkTrusteeship> implements ParkTrusteeshipService {

    /**
     * The number of days ahead that counts as near expiry; getNearExpireWarnPark adds it to the
     * current time with Hutool DateUtil.offsetDay.
     */
    private static final int NEAR_EXPIRE_DAYS = 7;

    @Override
    public ParkTrusteeship getParkTrusteeshipById(Long id) {
        return getById(id);
    }

    @Override
    public Boolean addParkTrusteeship(ParkTrusteeship parkTrusteeship) {
        return save(parkTrusteeship);
    }

    @Override
    public Boolean modifyParkTrusteeship(ParkTrusteeship parkTrusteeship) {
        return updateById(parkTrusteeship);
    }

    @Override
    public Boolean removeParkTrusteeshipById(Long id) {
        return removeById(id);
    }

    /**
     * Updates the park's custody row when it has one, else adds it.
     */
    @Override
    public Boolean saveParkTrusteeship(ParkTrusteeship parkTrusteeship) {
        // If the park already has a row, the caller's entity takes that row's id, so updateById
        // overwrites that row and any id the caller set is replaced. With several rows for a park,
        // only the latest-ending one is updated; with none, the entity is inserted as given.
        ParkTrusteeship old = getParkTrusteeshipByParkId(parkTrusteeship.getParkId());
        if (old == null) {
            return save(parkTrusteeship);
        }
        parkTrusteeship.setId(old.getId());
        return updateById(parkTrusteeship);
    }

    /**
     * The park's latest-ending custody row, or null.
     */
    @Override
    public ParkTrusteeship getParkTrusteeshipByParkId(Long parkId) {
        return getBaseMapper().selectLimitOne(Wrappers.lambdaQuery(ParkTrusteeship.class)
                .eq(ParkTrusteeship::getParkId, parkId)
                .orderByDesc(ParkTrusteeship::getEndTime));
    }

    /**
     * Custody rows of the park in the filter (all parks without one) that end by expirationTime
     * (any end without one).
     */
    @Override
    public com.ellerix.common.domain.Page<ParkTrusteeship> searchParkTrusteeship(ParkTrusteeshipParam param, Date expirationTime) {
        // The page number defaults to 1 and the size to 10 when null. Each filter is added only
        // when its value is non-null, and rows are sorted by end time ascending, so those ending
        // soonest come first.
        Page<ParkTrusteeship> page = page(new Page<>(param.getPageNo() == null ? 1 : param.getPageNo(),
                        param.getPageSize() == null ? 10 : param.getPageSize()),
                Wrappers.lambdaQuery(ParkTrusteeship.class)
                        .eq(param.getParkId() != null, ParkTrusteeship::getParkId, param.getParkId())
                        .le(expirationTime != null, ParkTrusteeship::getEndTime, expirationTime)
                        .orderByAsc(ParkTrusteeship::getEndTime));
        // The page count is cast from long to int for the common Page type, while the total stays
        // a long.
        return com.ellerix.common.domain.Page.instance((int) page.getPages(), page.getTotal(), page.getRecords());
    }

    /**
     * Custody rows ending within the next NEAR_EXPIRE_DAYS days.
     */
    @Override
    public List<ParkTrusteeship> getNearExpireWarnPark() {
        // Both bounds use the same instant, selecting rows with now <= end <= now + 7 days. For
        // example, at 10:00 on day 1 the window runs to 10:00 on day 8, and a row ending exactly
        // now counts as near expiry.
        Date now = new Date();
        return list(Wrappers.lambdaQuery(ParkTrusteeship.class)
                .ge(ParkTrusteeship::getEndTime, now)
                .le(ParkTrusteeship::getEndTime, DateUtil.offsetDay(now, NEAR_EXPIRE_DAYS)));
    }

    /**
     * Custody rows that have already ended.
     */
    @Override
    public List<ParkTrusteeship> getExpireWarnPark() {
        // Strictly before the current time, so a row ending exactly at the moment of the call is
        // not yet listed here.
        return list(Wrappers.lambdaQuery(ParkTrusteeship.class)
                .lt(ParkTrusteeship::getEndTime, new Date()));
    }
}
