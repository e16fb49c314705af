/*
 * Turns volume, voice and screen requests into command frames for an LCD control card. Each frame
 * comes from KefaLedBuilder.build, given a DtongLcdCmd's code, its length limit and a data block.
 * Initialisation sends a clock sync before the volume frame, and all text is encoded in GBK.
 */
package com.ellerix.park.service.down.full.controlcard.dtong_lcd;

import com.ellerix.cloudcenter.domain.request.p2c.HintRequest;
import com.ellerix.park.service.down.TagProcessor;
import com.ellerix.park.service.down.full.controlcard.IControlCardTypeBuilder;
import com.ellerix.park.service.down.full.controlcard.kefa_led.KefaLedBuilder;

import java.nio.charset.Charset;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 德通道闸LCD屏控制卡，多包逐包下发。指令帧：地址(0x00) 版本(0x64) 包序号(0xFFFF) 指令 数据长度 数据 CRC16(Modbus,低字节在前)。
 * 忙时每行下发临时文本，空闲时下发广告语。
 */
public class DtongLcdCardService implements IControlCardTypeBuilder {

    private static final Charset CHARSET = Charset.forName("GBK");

    private static final byte[] BG_COLOR = {0x00, 0x00, 0x00, 0x00};

    @Override
    public List<byte[]> initControlCard(int volume, boolean beepEnable, int quietVolume, LocalTime startTime, LocalTime endTime, int sayInterval) {
        List<byte[]> list = new ArrayList<>();
        LocalDateTime now = LocalDateTime.now();
        // Year low byte, year high byte, month, day, weekday (Monday 1 to Sunday 7), hour, minute,
        // second; a year value of 0x07D0 is sent as 0xD0, 0x07.
        list.add(build(DtongLcdCmd.SYNC_TIME, new byte[]{
                (byte) (now.getYear() & 0xFF), (byte) ((now.getYear() >> 8) & 0xFF),
                (byte) now.getMonthValue(), (byte) now.getDayOfMonth(), (byte) now.getDayOfWeek().getValue(),
                (byte) now.getHour(), (byte) now.getMinute(), (byte) now.getSecond()}));
        list.addAll(buildSetVolume(volume, beepEnable, quietVolume, startTime, endTime));
        return list;
    }

    @Override
    public List<byte[]> buildSetVolume(int volume, boolean beepEnable, int quietVolume, LocalTime startTime, LocalTime endTime) {
        List<byte[]> list = new ArrayList<>();
        list.add(build(DtongLcdCmd.ADJUST_VOL, new byte[]{(byte) volume}));
        return list;
    }

    @Override
    public byte[] buildSayByte(String say) {
        if (StringUtils.isBlank(say)) {
            return new byte[0];
        }
        // A numeric tag is replaced by its code's phrase, or by nothing when no code matches; a
        // phrase tag is spoken as written.
        String text = PATTERN_VOICE_TAG.matcher(say).matches() ? TagProcessor.processTagsToText(say) : say;
        byte[] content = text.getBytes(CHARSET);
        // A leading 0x01 byte followed by the GBK text, so four Chinese characters give 1 + 8 = 9
        // data bytes.
        byte[] data = new byte[content.length + 1];
        data[0] = 0x01;
        System.arraycopy(content, 0, data, 1, content.length);
        return build(DtongLcdCmd.PLAY_VOICE, data);
    }

    @Override
    public List<byte[]> buildShowBytes(String ledColors, int ledRestoreDefaultTime, HintRequest hintRequest, boolean busyStatus) {
        List<byte[]> showData = new ArrayList<>();
        if (hintRequest == null || StringUtils.isBlank(hintRequest.getShow())) {
            return showData;
        }
        // One color code per line, split on "/", defaulting to code 1; lines past the list reuse
        // the first, so "2/3" over three lines gives 2, 3, 2.
        String[] colors = StringUtils.isNotBlank(ledColors) ? ledColors.split("/") : new String[]{"1"};
        // Both "|" and "/" separate lines, and the index i becomes the card's line number.
        String[] lines = hintRequest.getShow().replace("|", "/").split("/");
        for (int i = 0; i < lines.length; i++) {
            int colorCode = Integer.parseInt(i < colors.length ? colors[i] : colors[0]);
            // Busy screens get a temporary text shown for ledRestoreDefaultTime; idle screens get
            // 0xFF and the advertising download.
            showData.add(buildText(i, lines[i], getRGBA(colorCode), busyStatus ? ledRestoreDefaultTime : 0xFF, busyStatus));
        }
        return showData;
    }

    @Override
    public Boolean isMultiplePackSleep() {
        return true;
    }

    /**
     * Nineteen header bytes: line, mode, 0x01, 0x00, display time, mode, 0x01, font, 0x00, four
     * text color bytes, four background bytes, then a two-byte length.
     */
    private byte[] buildText(int line, String text, byte[] color, int displayTime, boolean temporary) {
        byte[] content = text.getBytes(CHARSET);
        byte[] data = new byte[19 + content.length];
        int off = 0;
        data[off++] = (byte) line;
        data[off++] = DtongLcdCmd.DISPLAY_IMMEDIATE;
        data[off++] = 0x01;
        data[off++] = 0x00;
        // Capped because the field is one byte: a restore time of 300 is sent as 255.
        data[off++] = (byte) Math.min(displayTime, 0xFF);
        data[off++] = DtongLcdCmd.DISPLAY_IMMEDIATE;
        data[off++] = 0x01;
        data[off++] = DtongLcdCmd.FONT_SONG16;
        data[off++] = 0x00;
        System.arraycopy(color, 0, data, off, 4);
        off += 4;
        System.arraycopy(BG_COLOR, 0, data, off, 4);
        off += 4;
        // Length is little-endian: 300 text bytes give 0x2C, 0x01.
        data[off++] = (byte) (content.length & 0xFF);
        data[off++] = (byte) ((content.length >> 8) & 0xFF);
        System.arraycopy(content, 0, data, off, content.length);
        return build(temporary ? DtongLcdCmd.DOWNLOAD_TEMP : DtongLcdCmd.DOWNLOAD_AD, data);
    }

    private static byte[] build(DtongLcdCmd cmd, byte[] data) {
        return KefaLedBuilder.build(cmd.getCmd(), cmd.getMaxLen(), data);
    }
}
