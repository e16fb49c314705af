/*
 * Fetches one LCD tips row for a channel, for a park as a whole, or as the default with no park.
 */
package com.ellerix.park.dao.lcd;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.lcd.LcdTips;

/**
 * @desc LCD温馨提示配置
 */
public interface LcdTipsDao extends SuperMapper<LcdTips> {

    /**
     * Without the channel-id IS NULL filter, a channel's own tips row in this park could be
     * returned as the park's.
     */
    default LcdTips selectByParkId(Long parkId) {
        return selectLimitOne(Wrappers.lambdaQuery(LcdTips.class)
                .eq(LcdTips::getParkId, parkId)
                .isNull(LcdTips::getChannelId)
        );
    }

    default LcdTips selectByChannelId(Long channelId) {
        return selectLimitOne(Wrappers.lambdaQuery(LcdTips.class)
                .eq(LcdTips::getChannelId, channelId)
        );
    }

    default LcdTips selectDefault() {
        return selectLimitOne(Wrappers.lambdaQuery(LcdTips.class)
                .isNull(LcdTips::getParkId)
        );
    }

}
