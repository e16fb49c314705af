/*
 * Reads one LCD's brightness rows in sort order with a MyBatis-Plus lambda query.
 */
package com.ellerix.park.dao.lcd;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.lcd.LcdBrightness;

import java.util.List;

public interface LcdBrightnessDao extends SuperMapper<LcdBrightness> {

    /**
     * A null lcdId is bound as a parameter to =, so it matches no rows rather than rows with no
     * LCD.
     */
    default List<LcdBrightness> findByLcdId(Long lcdId) {
        return selectList(Wrappers.lambdaQuery(LcdBrightness.class)
                .eq(LcdBrightness::getLcdId, lcdId)
                .orderByAsc(LcdBrightness::getSort)
        );
    }

}
