/*
 * Looks up LED configuration at three levels: a park's own row (channel unset), a channel's row,
 * and the shared default with no park. Each query sorts by id descending, so the highest-id row
 * comes first when several match.
 */
package com.ellerix.park.dao.ledsound;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.led.LedConfig;

public interface LedConfigDao extends SuperMapper<LedConfig> {

    default LedConfig selectByParkId(long parkId) {
        return selectLimitOne(Wrappers.lambdaQuery(LedConfig.class)
                .eq(LedConfig::getParkId, parkId)
                .isNull(LedConfig::getChannelId)
                .orderByDesc(LedConfig::getId)
        );
    }

    /**
     * Matches on channel only; the park column is not checked.
     */
    default LedConfig selectByChannelId(long channelId) {
        return selectLimitOne(Wrappers.lambdaQuery(LedConfig.class)
                .eq(LedConfig::getChannelId, channelId)
                .orderByDesc(LedConfig::getId)
        );
    }

    default LedConfig selectDefault() {
        return selectLimitOne(Wrappers.lambdaQuery(LedConfig.class)
                .isNull(LedConfig::getParkId)
                .orderByDesc(LedConfig::getId)
        );
    }
}
