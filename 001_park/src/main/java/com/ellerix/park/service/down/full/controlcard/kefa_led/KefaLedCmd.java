/*
 * Lists the command codes of this LED control card's protocol, each with a maximum length and a
 * Chinese description, plus static byte and short constants for the parameter values those
 * commands take. findByCmd maps a code byte back to its entry by scanning every entry, and the
 * getters expose the three fields. Codes are grouped by range: basic settings from 0x00, storage
 * from 0x1e, voice from 0x30, drawing from 0x38, windows from 0x50, text widgets from 0x60, and
 * pictures, QR code and gate control from 0x80.
 */
package com.ellerix.park.service.down.full.controlcard.kefa_led;

/**
 * 操作值
 */
public enum KefaLedCmd {

    // 基本协议命令 [00-xx]
    LOGIN((byte) 0x00, 255, "登录/连接"),
    SYNC_SEQ((byte) 0x01, 255, "同步/复位包序列"),
    MODIFY_PWD((byte) 0x02, 255, "修改登录密码"),
    GET_PWD((byte) 0x03, 255, "获取登录密码"),
    GET_FIRMWARE((byte) 0x04, 255, "获取固件信息"),
    SYNC_TIME((byte) 0x05, 255, "同步时间"),
    REBOOT((byte) 0x06, 255, "重新启动设备端"),
    CHANGE_ADDR((byte) 0x07, 255, "更改通信地址"),
    CHANGE_IP((byte) 0x08, 255, "更改IP地址"),
    CHANGE_PORT((byte) 0x09, 255, "更改端口"),
    CHANGE_BAUD((byte) 0x0a, 255, "更改波特率"),
    SET_SCAN_FREQ((byte) 0x0b, 255, "更改显示扫描频率"),
    ADJUST_BRIGHT((byte) 0x0c, 255, "调整显示亮度"),
    ADJUST_VOL((byte) 0x0d, 255, "调整音量"),
    CONFIG_IO((byte) 0x0e, 255, "配置IO端口"),
    SET_IO_OUTPUT((byte) 0x0f, 255, "设置IO输出状态"),
    READ_IO_INPUT((byte) 0x10, 255, "读取IO输入状态"),
    SET_LED_DRIVER((byte) 0x11, 255, "设置LED驱动程序"),
    SET_OE_POLARITY((byte) 0x12, 255, "设置OE极性"),
    SET_DATA_POLARITY((byte) 0x13, 255, "设置数据极性"),
    SET_LE_DELAY((byte) 0x14, 255, "设置LE延时"),
    SET_GATEWAY_MASK((byte) 0x15, 255, "设置网关和掩码"),
    ENTER_SAFE_MODE((byte) 0x16, 255, "进入安全模式"),
    CLIC_RESERVE((byte) 0x17, 255, "CLIC保留"),
    SET_DISPLAY_SIZE((byte) 0x18, 255, "设置显示尺寸"),
    SET_DISPLAY_MIRROR((byte) 0x19, 255, "设置显示镜像(显示方向)"),
    SET_485_MODE((byte) 0x1a, 255, "设置485模式"),

    // 存储命令 [1E-xx]
    RESTORE_FACTORY((byte) 0x1e, 255, "恢复出厂设置"),
    /**
     * No entry uses 0x1b to 0x1d or 0x1f, so findByCmd returns null for those codes.
     */
    MOUNT_PATH((byte) 0x20, 255, "挂载目录"),
    OPEN_FILE((byte) 0x21, 255, "打开或创建文件"),
    SEEK_FILE((byte) 0x22, 255, "设置文件读写位置"),
    WRITE_FILE((byte) 0x23, 255, "写文件"),
    READ_FILE((byte) 0x24, 255, "读文件"),
    FLUSH_FILE((byte) 0x25, 255, "同步文件缓存"),
    CLOSE_FILE((byte) 0x26, 255, "关闭当前文件"),
    REMOVE_FILE((byte) 0x27, 255, "删除当前文件"),
    COPY_FILE((byte) 0x28, 255, "复制文件"),
    FORMAT_DISK((byte) 0x29, 255, "格式化磁盘"),

    // 语音命令 [30-xx]
    PLAY_VOICE((byte) 0x30, 255, "播放语音"),
    /**
     * Codes 0x32 to 0x37 have no entry.
     */
    STOP_VOICE((byte) 0x31, 255, "停止播放语音"),

    // 绘图命令 [38-xx]
    DRAW_POINT((byte) 0x38, 255, "画点"),
    DRAW_LINE((byte) 0x39, 255, "画线"),
    DRAW_RECT((byte) 0x3a, 255, "画矩形"),
    FILL_RECT((byte) 0x3b, 255, "填充矩形"),
    DRAW_CIRCLE((byte) 0x3c, 255, "画圆"),
    FILL_CIRCLE((byte) 0x3d, 255, "填充圆"),
    DRAW_BITMAP((byte) 0x3e, 255, "绘制位图"),
    SHOW_TEXT((byte) 0x3f, 255, "显示文字"),
    SET_PEN_COLOR((byte) 0x40, 255, "设置画笔/文字颜色"),
    SET_BG_COLOR((byte) 0x41, 255, "设置背景颜色"),
    SET_FONT((byte) 0x42, 255, "设置字体"),
    /**
     * Codes 0x44 to 0x4f have no entry.
     */
    DRAW_SYS_ICON((byte) 0x43, 255, "绘制系统自带的位图"),

    // 窗口文件显示命令[50-xx]
    SHOW_WINDOW((byte) 0x50, 255, "显示窗口"),
    HIDE_WINDOW((byte) 0x51, 255, "隐藏窗口"),
    DELETE_WINDOW((byte) 0x52, 255, "删除窗口"),
    /**
     * Codes 0x54 to 0x5f have no entry.
     */
    AUTO_SYNC_WINDOW((byte) 0x53, 255, "自动同步窗口"),

    // 文本控件显示命令[60-xx]
    CREATE_TEXT_WIDGET((byte) 0x60, 255, "创建文本控件"),
    DELETE_TEXT_WIDGET((byte) 0x61, 255, "删除文本控件"),
    SET_TEXT((byte) 0x62, 255, "设置文本"),
    SET_TEXT_FONT((byte) 0x63, 255, "设置文字字体"),
    SET_TEXT_COLOR((byte) 0x64, 255, "设置文字颜色"),
    SET_WIDGET_BG_COLOR((byte) 0x65, 255, "设置背景颜色(文本控件)"),
    STOP_SHOW((byte) 0x66, 255, "停止显示"),
    DOWNLOAD_TEXT_FILE((byte) 0x67, 255, "下载文本文件"),
    SHOW_TEXT_FILE((byte) 0x68, 255, "显示文本文件"),
    OPEN_TEXT_FILE((byte) 0x69, 255, "打开文本文件"),
    CLOSE_TEXT_FILE((byte) 0x6A, 255, "关闭文本文件"),
    DELETE_TEXT_FILE((byte) 0x6B, 255, "删除文本文件"),
    SYNC_SHOW((byte) 0x6C, 255, "同步显示"),
    /**
     * Codes 0x6e to 0x7f have no entry.
     */
    SYNC_SHOW_WITH_VOICE((byte) 0x6D, 255, "单包同步显示带语音"),

    // 图片文件显示命令[80-xx]
    CREATE_PIC_WIDGET((byte) 0x80, 255, "创建图片控件"),
    /**
     * From 0x80 up the casts produce negative bytes (0x80 is -128, 0x86 is -122), so a lookup must
     * pass a byte; comparing getCmd() with the int 0x80 would be false.
     */
    DELETE_PIC_WIDGET((byte) 0x81, 255, "删除图片控件"),
    APPEND_PIC((byte) 0x82, 255, "追加图片到播放列表"),
    CLEAR_PIC_LIST((byte) 0x83, 255, "清除图片列表"),
    SHOW_QR_CODE((byte) 0x84, 255, "二维码显示"),

    // 门禁控制命令
    GATE_COUNTER((byte) 0x85, 255, "读写开关闸计数"),
    /**
     * Each code appears once, so findByCmd can match at most one entry.
     */
    CARD_KEY((byte) 0x86, 255, "读写密钥/配置卡片授权");


    /**
     * 指令号
     */
    private final byte cmd;

    /**
     * 指令最大长度
     */
    private final int maxLen;

    /**
     * 描述
     */
    private final String description;

    /**
     * Equals the maxLen given to every entry above.
     */
    public static final int MAX_PACKET_LENGTH = 255;
    public static final byte SERVICE_PORT = 100; // 云服务器端口
    /**
     * This and WID_ALL are -1, which as a short is the bit pattern 0xFFFF.
     */
    public static final short PACKET_SEQ_LAST = -1; // 会话最后一个数据包序列号
    public static final short WID_ALL = -1; // 所有窗口编号
    public static final byte PIN_LINE_1 = 0x00; // 第一条数据线
    public static final byte PIN_LINE_2 = 0x01; // 第二条数据线
    public static final byte PIN_LINE_3 = 0x02; // 第三条数据线
    public static final byte PIN_LINE_4 = 0x03; // 第四条数据线
    /**
     * 0xf0 to 0xf3 exceed a signed byte, so these four constants hold -16 to -13.
     */
    public static final byte PIN_ALL_ASSIGN = (byte) 0xf0; // 所有数据线赋值
    public static final byte PIN_ALL_OR = (byte) 0xf1; // 所有数据线逻辑或
    public static final byte PIN_ALL_AND = (byte) 0xf2; // 所有数据线逻辑与
    public static final byte PIN_ALL_XOR = (byte) 0xf3; // 所有数据线逻辑异或
    public static final byte PF_INPUT = 0x00; // 输入
    public static final byte PF_OUTPUT = 0x01; // 输出
    public static final byte MDI_HUB08_16 = 0x00; // HUB08/HUB16
    public static final byte MDI_HUB12 = 0x01; // HUB12
    public static final byte MDI_HUB08_08 = 0x02;
    public static final byte MDI_HUB75 = 0x03; // HUB75 RGB
    public static final byte DIR_NORMAL = 0x00; // 正向
    public static final byte DIR_ROTATE_180 = 0x01; // 旋转180度
    public static final byte DIR_CLOCK_90 = 0x02; // 顺时针旋转90度
    public static final byte DIR_COUNTER_90 = 0x03; // 逆时针旋转90度
    public static final byte MODE_HALF_DUPLEX = 0x00; // 半双工
    public static final byte MODE_HALF_WORK = 0x01; // 半工
    public static final byte VOICE_ENQUEUE_ONLY = 0x00;       // 将语音添加到语音列表中
    public static final byte VOICE_ENQUEUE_PLAY = 0x01;       // 将语音添加到语音队列中并播放
    public static final byte VOICE_CLEAR_AND_PLAY = 0x02;     // 清空语音列表启动播放
    /**
     * Effect codes run without gaps from 0x00 to 0x17.
     */
    public static final byte SHOW_IMMEDIATE = 0x00; // 立即显示
    public static final byte SHOW_RIGHT_TO_LEFT = 0x01; // 从右向左移入
    public static final byte SHOW_LEFT_TO_RIGHT = 0x02; // 从左向右移入
    public static final byte SHOW_DOWN_TO_UP = 0x03; // 从下向上移入
    public static final byte SHOW_UP_TO_DOWN = 0x04; // 从上向下移入
    public static final byte SHOW_DOWN_WINDOW = 0x05; // 从下向上移开
    public static final byte SHOW_UP_WINDOW = 0x06; // 从上向下移开
    public static final byte SHOW_LEFT_WINDOW = 0x07; // 从左向右移开
    public static final byte SHOW_RIGHT_WINDOW = 0x08; // 从右向左移开
    public static final byte SHOW_INVERSE = 0x09; // 反白显示
    public static final byte SHOW_NONE = 0x0a; // 不显示
    public static final byte SHOW_MID_LEFT = 0x0b; // 从中间向左展开
    public static final byte SHOW_MID_RIGHT = 0x0c; // 从中间向右展开
    public static final byte SHOW_CHAR_BY_CHAR = 0x0d; // 逐字显示
    public static final byte SHOW_GRILLE_LEFT = 0x0e; // 百叶窗向左移开
    public static final byte SHOW_GRILLE_RIGHT = 0x0f; // 百叶窗向右移开
    public static final byte SHOW_SNOW = 0x10; // 雪花
    public static final byte SHOW_ROW_BY_ROW = 0x11; // 逐行
    public static final byte SHOW_COL_BY_COL = 0x12; // 逐列
    public static final byte SHOW_SLOW_LEFT = 0x13; // 从左自右慢速显示
    public static final byte SHOW_SLOW_RIGHT = 0x14; // 从右到左慢移
    public static final byte SHOW_CONTINUOUS_LEFT = 0x15; // 从左至右连移
    public static final byte SHOW_MID_CONTINUOUS_LEFT = 0x16; // 从中向头尾移动
    public static final byte SHOW_SLOW_CONTINUOUS_LEFT = 0x17; // 从左向右慢速连移
    /**
     * Hold codes run without gaps from 0x00 to 0x0e and reuse values of the SHOW_* codes, so a
     * value alone does not tell the two sets apart.
     */
    public static final byte HOLD_SECOND = 0x00; // 秒
    public static final byte HOLD_TEN_MS = 0x01; // 厘秒,即10ms
    public static final byte HOLD_LONG = 0x02; // 长
    public static final byte HOLD_BLINK_FAST = 0x03; // 快闪
    public static final byte HOLD_BLINK_MID = 0x04; // 中闪
    public static final byte HOLD_BLINK_SLOW = 0x05; // 慢闪
    public static final byte HOLD_BLINK_ONCE = 0x06; // 单闪
    public static final byte HOLD_EN_DATE = 0x07; // 英文日期
    public static final byte HOLD_EN_TIME = 0x08; // 英文时间
    public static final byte HOLD_CN_DATE = 0x09; // 中文日期
    public static final byte HOLD_CN_TIME = 0x0a; // 中文时间
    public static final byte HOLD_CONTROL = 0x0b; // 保持直至命令清除
    public static final byte HOLD_LOOP = 0x0c; // 循环
    public static final byte HOLD_TEMPERATURE = 0x0d; // 温度
    public static final byte HOLD_VOICE = 0x0e; // 语音
    public static final byte FONT_ASCII_8 = 0x00; // 8点阵ASCII
    public static final byte FONT_ASCII_10 = 0x01; // 10点阵ASCII
    public static final byte FONT_ASCII_13 = 0x02; // 13点阵ASCII
    public static final byte FONT_SONG_16 = 0x03; // 16点阵宋体GBK字库
    public static final byte FONT_SONG_24 = 0x04; // 24点阵宋体GBK字库
    public static final byte FONT_SONG_32 = 0x05; // 32点阵宋体GBK字库
    /**
     * QR_CLEAR shares 0x00 with the other sets; the literal 0x02 that KefaLedCardService passes as
     * buildQrCode's third argument has the same value as QR_COLOR_GREEN.
     */
    public static final byte QR_CLEAR = 0x00; // 清除
    public static final byte QR_COLOR_RED = 0x01; // 红色
    public static final byte QR_COLOR_GREEN = 0x02; // 绿色
    public static final byte QR_COLOR_BLUE = 0x03; // 蓝色
    public static final byte QR_COLOR_YELLOW = 0x04; // 黄色
    public static final byte QR_COLOR_MAGENTA = 0x05; // 品红色
    public static final byte QR_COLOR_CYAN = 0x06; // 青色
    public static final byte QR_COLOR_WHITE = 0x07; // 白色
    /**
     * RW_* and KEY_* share 0x00 and 0x01; only KEY_AUTHORIZE adds 0x02.
     */
    public static final byte RW_READ = 0x00; // 读取
    public static final byte RW_WRITE = 0x01; // 写入
    public static final byte KEY_READ = 0x00; // 读取
    public static final byte KEY_WRITE = 0x01; // 写入
    public static final byte KEY_AUTHORIZE = 0x02; // 授权

    /**
     * Stores the three values as given; nothing checks maxLen against MAX_PACKET_LENGTH.
     */
    KefaLedCmd(byte cmd, int maxLen, String description) {
        this.cmd = cmd;
        this.maxLen = maxLen;
        this.description = description;
    }

    // 根据指令号查找
    public static KefaLedCmd findByCmd(byte cmd) {
        // Scans entries in declaration order, and values() builds a new array on each call, so
        // each lookup costs one array copy plus a linear pass.
        for (KefaLedCmd value : KefaLedCmd.values()) {
            if (value.getCmd() == cmd) return value;
        }
        // An unknown code gives null, not an exception, so callers must check before
        // dereferencing.
        return null;
    }

    /**
     * Returns the signed byte; Byte.toUnsignedInt gives the 0..255 form, so CARD_KEY reads -122
     * raw and 134 unsigned.
     */
    public byte getCmd() {
        return cmd;
    }

    /**
     * Returns 255 for every entry as declared.
     */
    public int getMaxLen() {
        return maxLen;
    }

    public String getDescription() {
        return description;
    }

}
