/*
 * MyBatis-Plus mapper for LCD voice codes, built on the shared SuperMapper.
 */
package com.ellerix.park.dao.lcd;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.lcd.LcdSoundcode;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

/**
 * LCD语音播报码 Mapper 接口
 */
@Mapper
public interface LcdSoundcodeDao extends SuperMapper<LcdSoundcode> {

    /**
     * A null wrapper adds no condition, so every row of the table is returned.
     */
    default List<LcdSoundcode> selectAll() {
        return selectList(null);
    }
}
