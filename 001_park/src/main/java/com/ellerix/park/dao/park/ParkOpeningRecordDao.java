/*
 * Mapper for gate opening records, offering only inherited SuperMapper operations.
 */
package com.ellerix.park.dao.park;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.park.ParkOpeningRecord;

public interface ParkOpeningRecordDao extends SuperMapper<ParkOpeningRecord> {
}
