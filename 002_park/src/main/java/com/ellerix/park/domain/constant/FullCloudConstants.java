/*
 * Holds string keys for show status, a show-date channel, device-busy hints and serial data; the
 * last two end with a colon, as prefixes.
 */
package com.ellerix.park.domain.constant;

public class FullCloudConstants {

    // 推送显示状态
    public static final String FULL_SHOW_STATUS = "full:show:status";

    // 推送显示状态
    public static final String FULL_DOWN_SHOW_DATE_CHANNEL = "full:down:show:date:channel";

    // 设备忙提示信息
    public static final String FULL_BUSY_HINT = "full:busyHint:";

    public static final String FULL_SERIAL_DATA = "full:serialData:";

}
