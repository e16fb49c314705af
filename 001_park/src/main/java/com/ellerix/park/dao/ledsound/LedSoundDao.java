/*
 * Reads sound settings for a park, a channel or the park-unset defaults, either as full lists or
 * as one entry for a single sound type. No query sorts, so the database decides the order of lists
 * and which row selectLimitOne receives first when several match.
 */
package com.ellerix.park.dao.ledsound;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.led.LedSound;

import java.util.List;

public interface LedSoundDao extends SuperMapper<LedSound> {

    /**
     * Requiring channelId to be null leaves out channel-specific rows.
     */
    default List<LedSound> selectByParkId(Long parkId) {
        return selectList(Wrappers.lambdaQuery(LedSound.class)
                .eq(LedSound::getParkId, parkId)
                .isNull(LedSound::getChannelId)
        );
    }

    default List<LedSound> selectByChannelId(Long channelId) {
        return selectList(Wrappers.lambdaQuery(LedSound.class)
                .eq(LedSound::getChannelId, channelId)
        );
    }

    default List<LedSound> selectParkDefault() {
        return selectList(Wrappers.lambdaQuery(LedSound.class)
                .isNull(LedSound::getParkId)
        );
    }

    default LedSound selectParkDefaultByType(int type) {
        return selectLimitOne(Wrappers.lambdaQuery(LedSound.class)
                .isNull(LedSound::getParkId)
                .eq(LedSound::getSoundType, type)
        );
    }

    /**
     * Uses the same park-level filter as selectByParkId plus soundType, so a row with a channel
     * set is never returned here.
     */
    default LedSound selectByParkIdAndType(Long parkId,int type) {
        return selectLimitOne(Wrappers.lambdaQuery(LedSound.class)
                .eq(LedSound::getParkId, parkId)
                .isNull(LedSound::getChannelId)
                .eq(LedSound::getSoundType, type)
        );
    }

    default LedSound selectByChannelIdAndType(Long channelId,int type) {
        return selectLimitOne(Wrappers.lambdaQuery(LedSound.class)
                .eq(LedSound::getChannelId, channelId)
                .eq(LedSound::getSoundType, type)
        );
    }
}
