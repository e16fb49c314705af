package com.ellerix.park.dao.park;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.park.ParkGuide;

import org.springframework.stereotype.Repository;

/**
 * 停车场引导屏表
 *
 */
@Repository
public interface ParkGuideDao extends SuperMapper<ParkGuide> {

}
