/*
 * Builds complete command frames for the LED control card. Each public helper packs its arguments
 * into a data array, with multi-byte numbers low byte first and text as GBK, and all of them end
 * in build(byte, int, byte[]). That method checks the data length against the command's limit,
 * adds the fixed header and appends the CRC. Every frame carries the last-packet sequence, so each
 * call yields one self-contained frame.
 */
package com.ellerix.park.service.down.full.controlcard.kefa_led;

import cn.hutool.core.io.checksum.crc16.CRC16Modbus;

import java.nio.charset.Charset;
import java.time.LocalDateTime;

import org.springframework.util.Assert;

/**
 * 科发控制卡指令帧：地址(0x00) 版本(0x64) 包序号(2字节,0xFFFF为末包) 指令 数据长度 数据 CRC16(Modbus,低字节在前)
 */
public class KefaLedBuilder {

    /**
     * GBK encodes a Chinese character in two bytes, so every length limit here counts bytes, not
     * characters.
     */
    private static final Charset CHARSET = Charset.forName("GBK");

    private static final byte ADDRESS = 0x00;

    private KefaLedBuilder() {
    }

    public static byte[] buildSetTime(LocalDateTime time) {
        return build(KefaLedCmd.SYNC_TIME, new byte[]{
                (byte) (time.getYear() & 0xFF), (byte) ((time.getYear() >> 8) & 0xFF),
                (byte) time.getMonthValue(), (byte) time.getDayOfMonth(),
                (byte) time.getDayOfWeek().getValue(),
                (byte) time.getHour(), (byte) time.getMinute(), (byte) time.getSecond()
        });
    }

    /**
     * @param level 音量[0-100]
     */
    public static byte[] buildSetVolume(int level) {
        return build(KefaLedCmd.ADJUST_VOL, new byte[]{(byte) level});
    }

    public static byte[] buildPlayAudio(String text) {
        byte[] content = text.getBytes(CHARSET);
        // One leading play-mode byte (enqueue) comes before the text; e.g. four Chinese characters
        // give 8 text bytes and a 9-byte data array.
        byte[] data = new byte[content.length + 1];
        data[0] = KefaLedCmd.VOICE_ENQUEUE_PLAY;
        System.arraycopy(content, 0, data, 1, content.length);
        return build(KefaLedCmd.PLAY_VOICE, data);
    }

    public static byte[] buildQrCode(int x, int y, byte color, String text) {
        byte[] content = text.getBytes(CHARSET);
        // Five header bytes hold x and y, two bytes each with the low byte first, then the colour
        // byte; e.g. x=300 gives 0x2C, 0x01.
        byte[] data = new byte[content.length + 5];
        data[0] = (byte) (x & 0xFF);
        data[1] = (byte) ((x >> 8) & 0xFF);
        data[2] = (byte) (y & 0xFF);
        data[3] = (byte) ((y >> 8) & 0xFF);
        data[4] = color;
        System.arraycopy(content, 0, data, 5, content.length);
        return build(KefaLedCmd.SHOW_QR_CODE, data);
    }

    /**
     * 设置一行文本：立即显示，按秒停留displayTime，16点阵宋体
     */
    public static byte[] buildSetText(byte line, String text, byte[] color, byte[] bgColor, int displayTime) {
        byte[] content = text.getBytes(CHARSET);
        // The 19 fixed bytes are nine option bytes, 4 text-colour bytes, 4 background bytes and a
        // 2-byte text length; the text follows.
        byte[] data = new byte[19 + content.length];
        int off = 0;
        data[off++] = line;
        data[off++] = KefaLedCmd.SHOW_IMMEDIATE;
        data[off++] = 0x01;
        data[off++] = KefaLedCmd.HOLD_SECOND;
        data[off++] = (byte) displayTime;
        data[off++] = KefaLedCmd.SHOW_NONE;
        data[off++] = 0x01;
        data[off++] = KefaLedCmd.FONT_SONG_16;
        data[off++] = 0x00;
        // color and bgColor must each hold at least 4 bytes, or arraycopy throws
        // IndexOutOfBoundsException.
        System.arraycopy(color, 0, data, off, 4);
        off += 4;
        System.arraycopy(bgColor, 0, data, off, 4);
        off += 4;
        data[off++] = (byte) (content.length & 0xFF);
        data[off++] = (byte) ((content.length >> 8) & 0xFF);
        System.arraycopy(content, 0, data, off, content.length);
        return build(KefaLedCmd.SET_TEXT, data);
    }

    public static byte[] build(KefaLedCmd cmd, byte[] data) {
        return build(cmd.getCmd(), cmd.getMaxLen(), data);
    }

    /**
     * 按指令码组帧；德通屏控制卡的指令帧与此相同
     */
    public static byte[] build(byte cmd, int maxLen, byte[] data) {
        Assert.isTrue(data.length <= maxLen, "数据超过长度限制");
        // The 8 extra bytes are six header bytes (address, port, two sequence bytes, command,
        // length) and two CRC bytes.
        byte[] frame = new byte[data.length + 8];
        int off = 0;
        frame[off++] = ADDRESS;
        frame[off++] = KefaLedCmd.SERVICE_PORT;
        frame[off++] = (byte) (KefaLedCmd.PACKET_SEQ_LAST & 0xFF);
        frame[off++] = (byte) ((KefaLedCmd.PACKET_SEQ_LAST >> 8) & 0xFF);
        frame[off++] = cmd;
        frame[off++] = (byte) data.length;
        System.arraycopy(data, 0, frame, off, data.length);
        off += data.length;
        CRC16Modbus crc = new CRC16Modbus();
        // The CRC covers the address through the last data byte, not its own two slots.
        crc.update(frame, 0, off);
        long checksum = crc.getValue();
        // The CRC is written low byte first; e.g. 0x1234 is written as 0x34, 0x12.
        frame[off++] = (byte) (checksum & 0xFF);
        frame[off] = (byte) ((checksum >> 8) & 0xFF);
        return frame;
    }
}
