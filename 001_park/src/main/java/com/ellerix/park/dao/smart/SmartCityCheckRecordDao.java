package com.ellerix.park.dao.smart;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.smart.SmartCityCheckRecordInfo;

import org.apache.ibatis.annotations.Mapper;

/**
 * 智慧城市对账记录 Mapper 接口
 */
@Mapper
public interface SmartCityCheckRecordDao extends SuperMapper<SmartCityCheckRecordInfo> {

    /**
     * A record is keyed by its parking code and check date; the non-null other fields are written.
     */
    default int update(SmartCityCheckRecordInfo info) {
        // The key fields are non-null in the entity too, so they are written again with their own
        // values. Every row of that parking code and date is updated.
        return update(info, Wrappers.lambdaUpdate(SmartCityCheckRecordInfo.class)
                .eq(SmartCityCheckRecordInfo::getParkingCode, info.getParkingCode())
                .eq(SmartCityCheckRecordInfo::getCheckDate, info.getCheckDate()));
    }
}
