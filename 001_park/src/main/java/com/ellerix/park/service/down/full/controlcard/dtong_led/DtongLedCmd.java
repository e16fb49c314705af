/*
 * Maps each information-screen command to its one-byte command code, a per-packet length limit and
 * a Chinese label. It also groups the byte values that go inside payloads: channels, RS-485 modes,
 * temporary-vehicle permissions, display effects, fonts and icon colours. Callers choose a
 * constant and read getCmd() and getMaxLen(); all fields are final. Codes are not in numeric
 * order, so ordinal() does not match the code. Every entry takes MAX_PACKET_LENGTH (255) except
 * QR_PAY_V2, which takes MAX_PACKET_LENGTH_V2 (65535).
 */
package com.ellerix.park.service.down.full.controlcard.dtong_led;

/**
 * 德通信息屏幕命令
 */
public enum DtongLedCmd {
    /**
     * 连接设备
     */
    CONNECT((byte) 0x00, DtongLedCmd.MAX_PACKET_LENGTH, "连接设备"),

    /**
     * 修改密码
     */
    MODIFY_PWD((byte) 0x02, DtongLedCmd.MAX_PACKET_LENGTH, "修改密码"),

    /**
     * 同步时间
     */
    SYNC_TIME((byte) 0x05, DtongLedCmd.MAX_PACKET_LENGTH, "同步时间"),

    /**
     * 设置TTS
     */
    SET_TTS((byte) 0x1D, DtongLedCmd.MAX_PACKET_LENGTH, "设置TTS"),

    /**
     * 更改通信地址
     */
    CHANGE_ADDR((byte) 0x07, DtongLedCmd.MAX_PACKET_LENGTH, "更改通信地址"),

    /**
     * 更改波特率
     */
    CHANGE_BAUD((byte) 0x0A, DtongLedCmd.MAX_PACKET_LENGTH, "更改波特率"),

    /**
     * 调整显示亮度
     */
    ADJUST_BRIGHT((byte) 0x0C, DtongLedCmd.MAX_PACKET_LENGTH, "调整显示亮度"),

    /**
     * 调整音量
     */
    ADJUST_VOL((byte) 0x0D, DtongLedCmd.MAX_PACKET_LENGTH, "调整音量"),

    /**
     * 设置继电器状态
     */
    SET_RELAY((byte) 0x0F, DtongLedCmd.MAX_PACKET_LENGTH, "设置继电器状态"),

    /**
     * 设置485工作模式
     */
    SET_485_MODE((byte) 0x1A, DtongLedCmd.MAX_PACKET_LENGTH, "设置485工作模式"),

    /**
     * 恢复出厂设置
     */
    RESTORE_FACTORY((byte) 0x1E, DtongLedCmd.MAX_PACKET_LENGTH, "恢复出厂设置"),


    /**
     * 播放语音
     */
    PLAY_VOICE((byte) 0x30, DtongLedCmd.MAX_PACKET_LENGTH, "播放语音"),

    /**
     * 停止播放语音
     */
    STOP_VOICE((byte) 0x31, DtongLedCmd.MAX_PACKET_LENGTH, "停止播放语音"),

    /**
     * 下载临时文本
     */
    DOWNLOAD_TEMP((byte) 0x62, DtongLedCmd.MAX_PACKET_LENGTH, "下载临时文本"),

    /**
     * 下载广告语
     */
    DOWNLOAD_AD((byte) 0x67, DtongLedCmd.MAX_PACKET_LENGTH, "下载广告语"),

    /**
     * 显示广告语
     */
    SHOW_AD((byte) 0x68, DtongLedCmd.MAX_PACKET_LENGTH, "显示广告语"),

    /**
     * 多行单包显示带语音
     */
    MULTI_LINE((byte) 0x6F, DtongLedCmd.MAX_PACKET_LENGTH, "多行单包显示带语音"),


    /**
     * 配置临时车权限
     */
    SET_TEMP_AUTH((byte) 0xD3, DtongLedCmd.MAX_PACKET_LENGTH, "配置临时车权限"),

    /**
     * 获取输入事件
     */
    GET_INPUT((byte) 0xD5, DtongLedCmd.MAX_PACKET_LENGTH, "获取输入事件"),

    /**
     * 设置补光灯
     */
    SET_LIGHT((byte) 0xD8, DtongLedCmd.MAX_PACKET_LENGTH, "设置补光灯"),

    /**
     * 扫码支付页面
     */
    QR_PAY((byte) 0xE1, DtongLedCmd.MAX_PACKET_LENGTH, "扫码支付页面"),

    /**
     * 设置余位
     */
    SET_SPACE((byte) 0xE3, DtongLedCmd.MAX_PACKET_LENGTH, "设置余位"),

    /**
     * 扫码支付页面V2
     */
    QR_PAY_V2((byte) 0xE5, DtongLedCmd.MAX_PACKET_LENGTH_V2, "扫码支付页面V2");


    /**
     * Signed byte, so codes of 0x80 and up read back negative: QR_PAY_V2's 0xE5 (229) is stored as
     * 229 - 256 = -27. Mask with 0xFF before comparing with an int code.
     */
    private final byte cmd;
    /**
     * The limit is 255 for all entries but QR_PAY_V2, whose 65535 does not fit in one unsigned
     * byte but does fit in two. The constants reach both limits by qualified name because they are
     * declared later. Being compile-time constants, they are already set when the constants are
     * built.
     */
    private final int maxLen;
    /**
     * Chinese name matching the constant's doc comment; it is not part of any command byte.
     */
    private final String description;

    /**
     * 单包最大长度
     */
    public final static int MAX_PACKET_LENGTH = 0xFF;

    /**
     * 单包最大长度（版本2）
     */
    public final static int MAX_PACKET_LENGTH_V2 = 0xFFFF;

    /**
     * 通道
     */
    public final static byte CHANNEL_TRAFFIC_LIGHT = 0x00;
    public final static byte CHANNEL_OPEN_GATE = 0x01;
    public final static byte CHANNEL_CLOSE_GATE = 0x02;
    /**
     * 0xFE (254) exceeds Byte.MAX_VALUE (127), hence the cast; the stored value is -2, while
     * channels 0x00 to 0x02 need no cast.
     */
    public final static byte CHANNEL_LIGHT_AND_OPEN = (byte) 0xFE;

    /**
     * 全双工
     */
    public final static byte MODE_HALF_DUPLEX = 0x00;

    /**
     * 半双工
     */
    public final static byte MODE_HALF_WORK = 0x01;

    /**
     * 不允许通行
     */
    public final static byte AUTH_FORBID = 0x00;

    /**
     * 自动通行
     */
    public final static byte AUTH_ALLOW = 0x01;

    /**
     * 手动操作
     */
    public final static byte AUTH_MANUAL = 0x02;

    /**
     * 未配置权限
     */
    public final static byte AUTH_NO_RIGHT = 0x03;

    /**
     * 直接显示
     */
    public final static byte DISPLAY_IMMEDIATE = 0x00;

    /**
     * 从右至左
     */
    public final static byte DISPLAY_RIGHT_TO_LEFT = 0x01;

    /**
     * 从左至右
     */
    public final static byte DISPLAY_LEFT_TO_RIGHT = 0x02;

    /**
     * 垂直滚动（下至上）
     */
    public final static byte DISPLAY_DOWN_TO_UP = 0x03;

    /**
     * 垂直滚动（上至下）
     */
    public final static byte DISPLAY_UP_TO_DOWN = 0x04;

    /**
     * 窗口展开（中至下）
     */
    public final static byte DISPLAY_DOWN_WINDOW = 0x05;

    /**
     * 窗口展开（中至上）
     */
    public final static byte DISPLAY_UP_WINDOW = 0x06;

    /**
     * 窗口展开（中至左右）
     */
    public final static byte DISPLAY_LEFT_WINDOW = 0x07;

    /**
     * 窗口展开（左右至中间）
     */
    public final static byte DISPLAY_RIGHT_WINDOW = 0x08;

    /**
     * 逐字显示
     */
    public final static byte DISPLAY_CHAR_BY_CHAR = 0x0D;

    /**
     * 左移循环
     */
    public final static byte DISPLAY_CONTINUOUS_LEFT = 0x15;

    /**
     * 8点阵
     */
    public final static byte FONT_ASCII8 = 0x00;

    /**
     * 10点阵
     */
    public final static byte FONT_ASCII10 = 0x01;

    /**
     * 13点阵
     */
    public final static byte FONT_ASCII13 = 0x02;

    /**
     * 16点阵
     */
    public final static byte FONT_SONG16 = 0x03;

    /**
     * 24点阵
     */
    public final static byte FONT_SONG24 = 0x04;

    /**
     * 32点阵
     */
    public final static byte FONT_SONG32 = 0x05;

    /**
     * 48点阵
     */
    public final static byte FONT_SONG48 = 0x06;

    /**
     * 64点阵
     */
    public final static byte FONT_SONG64 = 0x07;

    /**
     * 红色
     */
    public final static byte ICON_COLOR_RED = 0x00;

    /**
     * 绿色
     */
    public final static byte ICON_COLOR_GREEN = 0x01;

    /**
     * 蓝色
     */
    public final static byte ICON_COLOR_BLUE = 0x02;

    /**
     * 黄色
     */
    public final static byte ICON_COLOR_YELLOW = 0x03;

    /**
     * 青色
     */
    public final static byte ICON_COLOR_CYAN = 0x04;

    /**
     * 紫色
     */
    public final static byte ICON_COLOR_PURPLE = 0x05;

    /**
     * 白色
     */
    public final static byte ICON_COLOR_WHITE = 0x06;


    /**
     * Called once per constant when the enum class initialises; being implicitly private, it
     * cannot create instances beyond the listed ones.
     */
    DtongLedCmd(byte cmd, int maxLen, String desc) {
        this.cmd = cmd;
        this.maxLen = maxLen;
        this.description = desc;
    }

    /**
     * Returns the signed code byte, for example -27 for QR_PAY_V2; use getCmd() & 0xFF for the
     * 0..255 value.
     */
    public byte getCmd() {
        return cmd;
    }

    /**
     * Returns 255, or 65535 for QR_PAY_V2, so read it per constant rather than assuming
     * MAX_PACKET_LENGTH.
     */
    public int getMaxLen() {
        return maxLen;
    }

    /**
     * Returns the label from the constant list, for example "扫码支付页面V2" for QR_PAY_V2.
     */
    public String getDescription() {
        return description;
    }
}
