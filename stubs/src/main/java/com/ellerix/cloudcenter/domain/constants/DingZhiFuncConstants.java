package com.ellerix.cloudcenter.domain.constants;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the cloud centre's lists of parks and devices with customer-specific behaviour;
 * none is configured here.
 */
public final class DingZhiFuncConstants {

    public static final List<String> DZ002_PARKS = Collections.emptyList();

    public static final List<String> DZ003_PARKS = Collections.emptyList();

    public static final List<String> DZ003_DEVICES = Collections.emptyList();

    public static final List<String> DZ004_PARKS = Collections.emptyList();

    private DingZhiFuncConstants() {
    }
}
