package com.ellerix.cloudcenter.domain.constants;

/**
 * Stand-in for the cloud centre's failure reasons of a batch-down sub task.
 */
public final class BatchDownMsgConstants {

    public static final String NO_CAMERA = "通道未绑定相机";

    public static final String DEVICE_OFF_LINE = "设备离线";

    public static final String DEVICE_TIMEOUT = "设备响应超时";

    private BatchDownMsgConstants() {
    }
}
