/*
 * Insert-only data access for ChannelDualcamera records.
 */
package com.ellerix.park.dao;

import com.ellerix.park.domain.entity.ChannelDualcamera;

public interface ChannelDualcameraDao {
    void insert(ChannelDualcamera channelDualcamera);
}
