/*
 * Data access for reconciliation records: counts existing records for a park and report date, and
 * inserts or updates them.
 */
package com.ellerix.park.dao;

import com.ellerix.park.domain.entity.Reconciliation;

import org.apache.ibatis.annotations.Param;

public interface ReconciliationDao {

    int countReconciliation(@Param("parkId") Long parkId,@Param("reportDate") String reportDate);

    int insert(Reconciliation record);

    int update(Reconciliation record);

}
