/*
 * Spring service that stores group-card park links through its mapper and finds them by card id.
 */
package com.ellerix.park.service.more.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.park.dao.more.MoreMonthParkMapper;
import com.ellerix.park.domain.entity.more.MoreMonthPark;
import com.ellerix.park.service.more.MoreMonthParkService;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class MoreMonthParkServiceImpl extends BaseServiceImpl<MoreMonthParkMapper, MoreMonthPark> implements MoreMonthParkService {

    @Override
    public List<MoreMonthPark> getMonthParkByMoreMonthId(Long moreMonthId) {
        // Lists every link row whose moreMonthId equals the argument, giving an empty list when
        // none match.
        return list(Wrappers.lambdaQuery(MoreMonthPark.class).eq(MoreMonthPark::getMoreMonthId, moreMonthId));
    }
}
