/*
 * Data access for P2cEnex records: insert, lookup by plate, park and id, listing a park's records
 * without a fee, and setting a fee by id.
 */
package com.ellerix.park.dao;

import com.ellerix.park.domain.entity.P2cEnex;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface P2cEnexDao {

    void insert(P2cEnex p2cEnex);

    P2cEnex selectByPlateNum(@Param("plateNum") String plateNum, @Param("parkId") Long parkId,
                             @Param("id") Long id);

    List<P2cEnex> selectNoFee(Long parkId);
    void updateFee(@Param("id") Long id, @Param("fee") Double fee);
}
