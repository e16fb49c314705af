package com.ellerix.park.service.down.full.controlcard;

import com.ellerix.cloudcenter.domain.request.p2c.HintRequest;

import java.time.LocalTime;
import java.util.List;
import java.util.regex.Pattern;

public interface IControlCardTypeBuilder {
    /**
     * Byte order is R, G, B, A with full alpha 0xFF. Example: red is FF 00 00 FF.
     */
    byte[] RGBA_RED = {(byte) 0xFF, 0x00, 0x00, (byte) 0xFF};
    byte[] RGBA_GREEN = {0x00, (byte) 0xFF, 0x00, (byte) 0xFF};
    byte[] RGBA_BLUE = {0x00, 0x00, (byte) 0xFF, (byte) 0xFF};
    byte[] RGBA_YELLOW = {(byte) 0xFF, (byte) 0xFF, 0x00, (byte) 0xFF};
    /**
     * Matches only when the whole string is wrapped in angle brackets, for example "<tag>". Text
     * merely containing a tag does not match.
     */
    Pattern PATTERN_VOICE_TAG = Pattern.compile("^<.*>$"); // 语音标签正则

    /**
     * 初始化控制卡
     * @param volume      音量
     * @param beepEnable  蜂鸣器是否开启
     * @param quietVolume 免扰音量
     * @param startTime   免扰模式开始时间
     * @param endTime     免扰模式结束时间
     * @param sayInterval 语音播放间隔，秒
     */
    List<byte[]> initControlCard(int volume, boolean beepEnable, int quietVolume, LocalTime startTime, LocalTime endTime, int sayInterval);

    /**
     * 设置音量
     * @param volume      音量
     * @param beepEnable  蜂鸣器是否开启
     * @param quietVolume 免扰音量
     * @param startTime   免扰模式开始时间
     * @param endTime     免扰模式结束时间
     */
    List<byte[]> buildSetVolume(int volume, boolean beepEnable, int quietVolume, LocalTime startTime, LocalTime endTime);

    /**
     * 处理语音播报
     */
    byte[] buildSayByte(String say);

    /**
     * 处理个性化显示
     */
    List<byte[]> buildShowBytes(String ledColors, int ledRestoreDefaultTime, HintRequest hintRequest, boolean busyStatus);

    /**
     * 多包是否是可休眠的模式
     */
    default Boolean isMultiplePackSleep() {
        // Defaults to false; implementations override it when multi-packet sends may sleep.
        return false;
    }

    /**
     * 获取RGBA颜色
     */
    default byte[] getRGBA(int ledColor){
        // Maps code 1 to red, 2 to green and 3 to yellow; RGBA_BLUE is not reachable through this
        // method. Any other code throws IllegalArgumentException.
        byte[] color;
        if(ledColor == 1) {
            color = RGBA_RED;
        } else if(ledColor == 2) {
            color = RGBA_GREEN;
        } else if(ledColor == 3) {
            color = RGBA_YELLOW;
        } else {
            throw new IllegalArgumentException("无效的颜色编号: " + ledColor);
        }
        return color;
    }
}
