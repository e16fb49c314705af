/*
 * Ties BaseCacheHandle to the device profile "mor" by overriding getDeviceProfile; all other
 * caching behaviour is inherited.
 */
package com.ellerix.park.service.handle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 相机缓存类, mor相机
 *
 */
@Component
public class MorCacheHandle extends BaseCacheHandle {
    private static final Logger log = LoggerFactory.getLogger(MorCacheHandle.class);

    public static final String DEVICE_PROFILE = "mor";

    @Override
    protected String getDeviceProfile() {
        return DEVICE_PROFILE;
    }
}
