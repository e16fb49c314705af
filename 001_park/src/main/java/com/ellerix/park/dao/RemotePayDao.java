/*
 * Insert-only data access for RemotePay records.
 */
package com.ellerix.park.dao;

import com.ellerix.park.domain.entity.RemotePay;

public interface RemotePayDao {

    void insert(RemotePay remotePay);
}
