/*
 * Reads LED display rows as lists for a park, a channel or the park-unset defaults, optionally
 * narrowed to one display type. Every query sorts by rowNum ascending, so callers receive lines in
 * display order.
 */
package com.ellerix.park.dao.ledsound;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.led.LedShow;

import java.util.List;

public interface LedShowDao extends SuperMapper<LedShow> {

    /**
     * Returns park-level rows only: the null channel check drops rows tied to one of the park's
     * channels.
     */
    default List<LedShow> selectByParkId(Long parkId) {
        return selectList(Wrappers.lambdaQuery(LedShow.class)
                .eq(LedShow::getParkId, parkId)
                .isNull(LedShow::getChannelId)
                .orderByAsc(LedShow::getRowNum)
        );
    }

    /**
     * Matches channel rows by channel id alone, with no park check.
     */
    default List<LedShow> selectByChannelId(Long channelId) {
        return selectList(Wrappers.lambdaQuery(LedShow.class)
                .eq(LedShow::getChannelId, channelId)
                .orderByAsc(LedShow::getRowNum)
        );
    }

    /**
     * Default rows are those with no park; their channel column is not checked.
     */
    default List<LedShow> selectParkDefault() {
        return selectList(Wrappers.lambdaQuery(LedShow.class)
                .isNull(LedShow::getParkId)
                .orderByAsc(LedShow::getRowNum)
        );
    }

    /**
     * Takes the same defaults as selectParkDefault, keeping only rows whose displayType equals
     * type.
     */
    default List<LedShow> selectParkDefaultByType(int type) {
        return selectList(Wrappers.lambdaQuery(LedShow.class)
                .isNull(LedShow::getParkId)
                .eq(LedShow::getDisplayType, type)
                .orderByAsc(LedShow::getRowNum)
        );
    }

    default List<LedShow> selectByParkIdAndType(Long parkId,int type) {
        return selectList(Wrappers.lambdaQuery(LedShow.class)
                .eq(LedShow::getParkId, parkId)
                .isNull(LedShow::getChannelId)
                .eq(LedShow::getDisplayType, type)
                .orderByAsc(LedShow::getRowNum)
        );
    }

    default List<LedShow> selectByChannelIdAndType(Long channelId,int type) {
        return selectList(Wrappers.lambdaQuery(LedShow.class)
                .eq(LedShow::getChannelId, channelId)
                .eq(LedShow::getDisplayType, type)
                .orderByAsc(LedShow::getRowNum)
        );
    }
}
