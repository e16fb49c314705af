/*
 * Lists LCD display-field rows either for one channel or as defaults whose park id is null, using
 * MyBatis-Plus lambda queries.
 */
package com.ellerix.park.dao.lcd;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.lcd.LcdShow;

import java.util.List;

/**
 * @desc LCD显示字段
 */
public interface LcdShowDao extends SuperMapper<LcdShow> {

    default List<LcdShow> selectByChannelId(Long channelId) {
        return selectList(Wrappers.lambdaQuery(LcdShow.class)
                .eq(LcdShow::getChannelId, channelId)
        );
    }

    /**
     * Filters on park id only, so default rows are returned whatever their channel id.
     */
    default List<LcdShow> selectParkDefault() {
        return selectList(Wrappers.lambdaQuery(LcdShow.class)
                .isNull(LcdShow::getParkId)
        );
    }

}
