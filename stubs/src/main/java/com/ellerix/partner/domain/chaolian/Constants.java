package com.ellerix.partner.domain.chaolian;

/** Stand-in for the partner service's ChaoLian constants. */
public final class Constants {

    /** 主相机 */
    public static final String DEVICE_TYPE_MAIN_CAMERA = "1";

    private Constants() {
    }
}
