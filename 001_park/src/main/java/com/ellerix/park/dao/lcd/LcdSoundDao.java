/*
 * Reads announcement rows by scope and sound type: a channel's rows, a park's rows that have no
 * channel, or default rows with no park. The list methods return every row at a scope, while the
 * ByType methods add a sound-type filter and return a single row through selectLimitOne.
 */
package com.ellerix.park.dao.lcd;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.lcd.LcdSound;

import java.util.List;

/**
 * @desc 播报内容
 */
public interface LcdSoundDao extends SuperMapper<LcdSound> {

    /**
     * The channel-id IS NULL filter keeps rows of this park that belong to a channel out of the
     * park-level list.
     */
    default List<LcdSound> selectByParkId(Long parkId) {
        return selectList(Wrappers.lambdaQuery(LcdSound.class)
                .eq(LcdSound::getParkId, parkId)
                .isNull(LcdSound::getChannelId)
        );
    }

    default List<LcdSound> selectByChannelId(Long channelId) {
        return selectList(Wrappers.lambdaQuery(LcdSound.class)
                .eq(LcdSound::getChannelId, channelId)
        );
    }

    default List<LcdSound> selectParkDefault() {
        return selectList(Wrappers.lambdaQuery(LcdSound.class)
                .isNull(LcdSound::getParkId)
        );
    }

    default LcdSound selectParkDefaultByType(int type) {
        return selectLimitOne(Wrappers.lambdaQuery(LcdSound.class)
                .isNull(LcdSound::getParkId)
                .eq(LcdSound::getSoundType, type)
        );
    }

    default LcdSound selectByParkIdAndType(Long parkId, int type) {
        return selectLimitOne(Wrappers.lambdaQuery(LcdSound.class)
                .eq(LcdSound::getParkId, parkId)
                .isNull(LcdSound::getChannelId)
                .eq(LcdSound::getSoundType, type)
        );
    }

    /**
     * Park id is not checked; type is a primitive int and cannot be null.
     */
    default LcdSound selectByChannelIdAndType(Long channelId, int type) {
        return selectLimitOne(Wrappers.lambdaQuery(LcdSound.class)
                .eq(LcdSound::getChannelId, channelId)
                .eq(LcdSound::getSoundType, type)
        );
    }

}
