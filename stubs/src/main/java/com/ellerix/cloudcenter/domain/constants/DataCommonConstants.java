package com.ellerix.cloudcenter.domain.constants;

import org.apache.commons.lang3.StringUtils;

/**
 * Stand-in for the cloud centre's shared plate helpers.
 */
public final class DataCommonConstants {

    private DataCommonConstants() {
    }

    /**
     * A blank plate or one the camera reports as unrecognised ("无牌车", "_无_", ...) is no plate.
     */
    public static boolean isNoPlate(String plateNum) {
        return StringUtils.isBlank(plateNum) || plateNum.contains("无");
    }
}
