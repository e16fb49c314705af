/*
 * Mapper for ParkRemoteConfig entities with only SuperMapper's inherited methods.
 */
package com.ellerix.park.dao;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.park.ParkRemoteConfig;

public interface ParkRemoteconfigDao extends SuperMapper<ParkRemoteConfig> {
}
