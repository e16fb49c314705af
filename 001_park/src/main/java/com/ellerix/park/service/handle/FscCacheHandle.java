/*
 * Supplies fsc as the device profile that BaseCacheHandle uses for this cache.
 */
package com.ellerix.park.service.handle;

import org.springframework.stereotype.Component;

/**
 * 设备缓存类, fsc设备
 */
@Component
public class FscCacheHandle extends BaseCacheHandle {

    public static final String DEVICE_PROFILE = "fsc";

    @Override
    protected String getDeviceProfile() {
        return DEVICE_PROFILE;
    }
}
