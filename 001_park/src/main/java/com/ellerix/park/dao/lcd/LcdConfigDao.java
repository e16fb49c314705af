/*
 * Fetches one LCD configuration row per level: a channel's row, a park-wide row with no channel,
 * or a default row with no park; any fallback between levels is left to callers.
 */
package com.ellerix.park.dao.lcd;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.lcd.LcdConfig;

/**
 * @desc LCD配置表
 */
public interface LcdConfigDao extends SuperMapper<LcdConfig> {

    default LcdConfig selectByParkId(Long parkId) {
        return selectLimitOne(Wrappers.lambdaQuery(LcdConfig.class)
                .eq(LcdConfig::getParkId, parkId)
                .isNull(LcdConfig::getChannelId)
        );
    }

    /**
     * Matches on channel id alone, without checking park id.
     */
    default LcdConfig selectByChannelId(Long channelId) {
        return selectLimitOne(Wrappers.lambdaQuery(LcdConfig.class)
                .eq(LcdConfig::getChannelId, channelId)
        );
    }

    default LcdConfig selectDefault() {
        return selectLimitOne(Wrappers.lambdaQuery(LcdConfig.class)
                .isNull(LcdConfig::getParkId)
        );
    }

}
