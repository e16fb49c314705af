/*
 * Reads one park's fee configuration as a ParkFeeConf by park id.
 */
package com.ellerix.park.dao.park;

import com.ellerix.park.domain.entity.park.ParkFeeConf;

import org.apache.ibatis.annotations.Param;

public interface ParkFeeConfDao {
    
    public ParkFeeConf selectFeeConfList(@Param("parkId")Long parkId);
}
