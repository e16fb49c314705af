/*
 * Declares free-space sync sends: to a whole park with an ObjectResponse back, or to a region with
 * an adjustType and no result.
 */
package com.ellerix.park.service.down;

import com.ellerix.common.domain.SendRequest;
import com.ellerix.common.domain.response.ObjectResponse;

public interface FreeSpaceSyncService {

    ObjectResponse<Void> send2Park(SendRequest sendRequest, Long parkId, String deviceId);

    void send2Region(SendRequest sendRequest, Long parkId, String deviceId, Long adjustType);
}
