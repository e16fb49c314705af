package com.ellerix.park.dao;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.ShamPlate;

/**
 * 套牌（虚假车牌）记录
 */
public interface ShamPlateDao extends SuperMapper<ShamPlate> {
}
