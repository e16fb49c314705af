/*
 * Insert-only data access for RemoteClose records.
 */
package com.ellerix.park.dao;

import com.ellerix.park.domain.entity.RemoteClose;

public interface RemoteCloseDao {

    void insert(RemoteClose remoteClose);
}
