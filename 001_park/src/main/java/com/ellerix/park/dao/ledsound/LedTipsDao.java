/*
 * Fetches one LED tips row for a park (channel unset), for a channel, or the default row with no
 * park. Unlike LedConfigDao these queries add no ordering, so the row returned when several match
 * is not fixed.
 */
package com.ellerix.park.dao.ledsound;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.led.LedTips;

public interface LedTipsDao extends SuperMapper<LedTips> {

    default LedTips selectByParkId(Long parkId) {
        return selectLimitOne(Wrappers.lambdaQuery(LedTips.class)
                .eq(LedTips::getParkId, parkId)
                .isNull(LedTips::getChannelId) 
        );
    }

    default LedTips selectByChannelId(Long channelId) {
        return selectLimitOne(Wrappers.lambdaQuery(LedTips.class)
                .eq(LedTips::getChannelId, channelId)
        );
    }

    default LedTips selectDefault() {
        return selectLimitOne(Wrappers.lambdaQuery(LedTips.class)
                .isNull(LedTips::getParkId)
        );
    }
}
