/*
 * Mapper for upload history rows. Beyond the inherited SuperMapper operations it declares five
 * MyBatis statements: one returning an Integer, one lookup by a uuid string, and three list
 * queries that each take a history record as their parameter.
 */
package com.ellerix.park.dao.smart;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.smart.SmartCityHistoryInfo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

/**
 * 智慧城市上传历史 Mapper 接口
 */
@Mapper
public interface SmartCityHistoryDao extends SuperMapper<SmartCityHistoryInfo> {

    Integer updateSuccessFlag(SmartCityHistoryInfo smartCityHistoryInfo);

    SmartCityHistoryInfo selectByUUID(String uuid);

    List<SmartCityHistoryInfo> selectByUUIDForPart(SmartCityHistoryInfo smartCityHistoryInfo);

    List<SmartCityHistoryInfo> selectForStatue(SmartCityHistoryInfo smartCityHistoryInfo);

    List<SmartCityHistoryInfo> selectForCheckFail(SmartCityHistoryInfo smartCityHistoryInfo);
}
