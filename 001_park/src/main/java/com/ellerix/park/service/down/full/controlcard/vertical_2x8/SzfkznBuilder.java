/*
 * Packs control card commands into byte frames. Each public builder turns its arguments into a
 * data segment and passes it, with a SzfkznCmd, to build. build wraps the segment as AA 55, then
 * 00 64 00, the command byte, a big-endian segment length, the segment, a CRC-16/Modbus checksum
 * with the high byte first, and AF. Text is encoded as GBK. buildPlayAudioTTS instead returns its
 * own 0xFD frame, with no header, checksum or trailer.
 */
package com.ellerix.park.service.down.full.controlcard.vertical_2x8;

import cn.hutool.core.io.checksum.crc16.CRC16Modbus;

import java.nio.charset.Charset;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.List;

import org.springframework.util.Assert;

public class SzfkznBuilder {
    /**
     * 最大指令长度
     */
    private static final int MAX_LEN = 0xFF;

    /**
     * 数据头 固定 0xAA 0x55
     */
    private static final byte[] PREFIX = new byte[]{(byte) 0xAA, (byte) 0x55};
    /**
     * 数据尾 固定 0xAF
     */
    private static final byte[] SUFFIX = new byte[]{(byte) 0xAF};

    /**
     * 指令长度
     */
    private static final int LEN = PREFIX.length + 3 + 1 + 2 + 2 + SUFFIX.length;
    /**
     * 编码集
     */
    private static final Charset CHARSET = Charset.forName("GBK");


    /**
     * There is no data segment, so the frame is the bare 11 bytes and both length bytes are zero.
     */
    public static byte[] buildQuery(){
        return build(SzfkznCmd.QUERY, null);
    }

    /**
     * 设置时间
     */
    public static byte[] buildSetTime(LocalDateTime currentDateTime) {
        // The year is sent as two digits (year % 100).
        return build(SzfkznCmd.SET_TIME, new byte[]{
                (byte) (currentDateTime.getYear() % 100),
                (byte) currentDateTime.getMonthValue(),
                (byte) currentDateTime.getDayOfMonth(),
                (byte) currentDateTime.getHour(),
                (byte) currentDateTime.getMinute(),
                (byte) currentDateTime.getSecond()
        });
    }

    public static byte[] buildCancelTmpShow(boolean one, boolean two,boolean three,boolean four){
        // The flags map to bits 7 down to 4, and the low nibble stays zero; for example, one and
        // three give 0x80 | 0x20 = 0xA0.
        int val = ((one ? 1 : 0) << 7)
                | ((two ? 1:0)<< 6)
                | ((three ? 1:0)<< 5)
                | ((four ? 1:0)<< 4);
        return build(SzfkznCmd.CANCEL_TMP_SHOW,new byte[]{(byte) val});
    }

    public static byte[] buildPlayAudio(AudioCode[] codes) {
        return buildPlayAudio(Arrays.asList(codes));
    }

    /**
     * The first pass sums the code lengths to size the segment, and the second copies the codes in
     * list order. This total is checked only against the frame cap in build. An empty list yields
     * a frame with no segment.
     */
    public static byte[] buildPlayAudio(List<AudioCode> codes){
        int length = 0;
        for (AudioCode code : codes) {
            length += code.getCode().length;
        }
        byte[] dataSegment = new byte[length];
        int off = 0;
        for (AudioCode code : codes) {
            System.arraycopy(code.getCode(), 0, dataSegment, off, code.getCode().length);
            off += code.getCode().length;
        }
        return build(SzfkznCmd.PLAY_AUDIO, dataSegment);
    }

    public static byte[] buildLoadAd(int line, int color, String content) {
        byte[] context = content.getBytes(CHARSET);
        // The segment holds line, color, one byte left at zero, then the text. Under the 0x3F
        // limit, the GBK text may be at most 60 bytes.
        byte[] dataSegment = new byte[context.length + 3];
        Assert.isTrue(dataSegment.length <= SzfkznCmd.LOAD_AD.getMaxLen(), "数据超过长度限制");
        dataSegment[0]=(byte) line;
        dataSegment[1]=(byte) color;
        System.arraycopy(context,0,dataSegment,3,context.length);
        return build(SzfkznCmd.LOAD_AD,dataSegment);
    }

    public static byte[] buildTmpShow(int line,int duration,int color, int color2, String content){
        byte[] context = content.getBytes(CHARSET);
        // Line, duration and two colors come before the text, which leaves at most 59 GBK bytes
        // under the 0x3F limit.
        byte[] dataSegment = new byte[context.length + 4];
        Assert.isTrue(dataSegment.length <= SzfkznCmd.TMP_SHOW.getMaxLen(), "数据超过长度限制");
        dataSegment[0]=(byte) line;
        dataSegment[1]=(byte) duration;
        dataSegment[2]=(byte) color;
        dataSegment[3]=(byte) color2;
        System.arraycopy(context,0,dataSegment,4,context.length);
        return build(SzfkznCmd.TMP_SHOW,dataSegment);
    }

    public static byte[] buildShowQrcode(int mode,int duration,int color,String content){
        byte[] context = content.getBytes(CHARSET);
        // Mode 1 also reserves 8 trailing bytes filled with spaces. Under the 0xC7 limit, the text
        // may be 196 bytes, or 188 in mode 1.
        int len = context.length+3;
        if(mode==1){
            len+=8;
        }
        Assert.isTrue(len <= SzfkznCmd.SHOW_QRCODE.getMaxLen(), "数据超过长度限制");
        byte[] dataSegment = new byte[len];
        dataSegment[0]=(byte) mode;
        dataSegment[1]=(byte) duration;
        dataSegment[2]=(byte) color;
        System.arraycopy(context,0,dataSegment,3,context.length);
        if(mode==1){
            Arrays.fill(dataSegment,len-8,len,(byte)' ');
        }
        return build(SzfkznCmd.SHOW_QRCODE,dataSegment);
    }

    public static byte[] buildSetDNDVolume(boolean closeVoice,int volumeLevel, LocalTime startTime, LocalTime endTime){
        byte[] dataSegment = new byte[]{
                (byte) (closeVoice?1:0), (byte) volumeLevel,
                (byte) startTime.getHour(), (byte) startTime.getMinute(),
                (byte) endTime.getHour(),(byte) endTime.getMinute()
        };
        return build(SzfkznCmd.SET_DND_VOLUME,dataSegment);
    }

    public static byte[] buildSetVolume(int volumeLevel){
        return build(SzfkznCmd.SET_VOLUME,new byte[]{(byte) volumeLevel});
    }

    public static byte[] buildPlayAudioTTS(String content){
        byte[] context = content.getBytes(CHARSET);
        int len = 3+2+context.length;
        int off = 0;
        byte[] data = new byte[len];
        data[off++]= (byte) 0xFD;
        // The length counts the two 0x01 bytes plus the text; a 4-byte text gives len 9 and a
        // field of 00 06.
        data[off++]= (byte) ((len-3>>8)&0xFF);
        data[off++]= (byte) ((len-3)&0xFF);
        data[off++]=0x01;
        data[off++]=0x01;
        System.arraycopy(context,0,data,off,context.length);

        return data;
    }

    public static byte[] build(SzfkznCmd cmd, byte[] data) {
        // Null data and empty data are both treated as no segment.
        final int segmentLen = data == null || data.length==0 ? 0 : data.length;
        final int len = LEN+segmentLen;
        // The frame cap is 0xFF, so a segment can be at most 255 - 11 = 244 bytes.
        Assert.isTrue(len <= MAX_LEN, "数据超过长度限制");
        byte[] dataSegment = new byte[len];
        int off = 0;
        System.arraycopy(PREFIX, 0, dataSegment, off, PREFIX.length);
        off+=PREFIX.length;
        dataSegment[off++]=0x00;
        dataSegment[off++]=0x64;
        dataSegment[off++]=0x00;
        dataSegment[off++]=cmd.getCmd();
        if(segmentLen>0){
            dataSegment[off++]=(byte) ((segmentLen>>8)&0xFF);
            dataSegment[off++]=(byte) (segmentLen&0xFF);
            System.arraycopy(data, 0, dataSegment, off, segmentLen);
            off+=segmentLen;
        }else{
            // Without data, the two length bytes keep their default value of zero.
            off+=2;
        }
        off+=2;// skip CRC
        System.arraycopy(SUFFIX, 0, dataSegment, off, SUFFIX.length);
        off+=SUFFIX.length;
        Assert.isTrue(off==len,"数据长度核对失败");
        CRC16Modbus crc = new CRC16Modbus();
        // The checksum runs from the byte after the prefix through the last data byte. For an
        // 11-byte query frame, that is indices 2 to 7.
        crc.update(dataSegment, 2, len - PREFIX.length - SUFFIX.length - 2);
        long checksum = crc.getValue();
        // The two placeholder bytes just before the trailer receive the CRC, high byte first.
        dataSegment[len - 3] = (byte) ((checksum >> 8) & 0xFF);
        dataSegment[len - 2] = (byte) (checksum & 0xFF);
        return dataSegment;
    }
}
