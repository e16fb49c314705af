/*
 * Lists the command byte that build writes into each frame, with a description and a data segment
 * size limit. The builder checks this limit for LOAD_AD, TMP_SHOW and SHOW_QRCODE.
 */
package com.ellerix.park.service.down.full.controlcard.vertical_2x8;

public enum SzfkznCmd {

    QUERY((byte) 0x01,"",0),

    SET_TIME((byte) 0x10,"",6),

    CANCEL_TMP_SHOW((byte) 0x21,"",1),

    PLAY_AUDIO((byte) 0x22,"",100),

    LOAD_AD((byte) 0x25,"",0x3F),

    TMP_SHOW((byte) 0x27,"",0x3F),

    SHOW_QRCODE((byte) 0x28,"",0xC7),

    SET_DND_VOLUME((byte) 0x56,"",6),

    SET_VOLUME((byte) 0xF0,"",1),

    PLAY_AUDIO_TTS((byte) 0xFD,"万能语音播放",1),

    ;

    private final byte cmd;
    private final String desc;

    /**
     * The limit covers the data segment only, not the 11 framing bytes.
     */
    private final int maxLen;

    public byte getCmd() {
        return cmd;
    }

    public String getDesc() {
        return desc;
    }

    public int getMaxLen() {
        return maxLen;
    }

    SzfkznCmd(byte cmd, String desc,int maxLen) {
        this.cmd = cmd;
        this.desc = desc;
        this.maxLen = maxLen;
    }
}
