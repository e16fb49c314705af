/*
 * Turns hint requests into command byte arrays for this LED control card; KefaLedBuilder builds
 * each command, and this class picks the parameters, splits the text and sets the order of the
 * list. Initialisation gives a volume command and then a clock command. Speech gives one audio
 * command. Screen text gives one text command per "/"-separated line, with a QR-code command after
 * them for show types 2 and 3.
 */
package com.ellerix.park.service.down.full.controlcard.kefa_led;

import com.ellerix.cloudcenter.domain.request.p2c.HintRequest;
import com.ellerix.common.utils.StringUtils;
import com.ellerix.park.service.down.full.controlcard.IControlCardTypeBuilder;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 科发控制卡服务
 * <p>
 * 适用于现场上的科发LED屏
 */
public class KefaLedCardService implements IControlCardTypeBuilder {

    private static final Logger log = LoggerFactory.getLogger(KefaLedCardService.class);

    private static final int QR_SIZE = 49;

    /**
     * Background colour passed with every text line; all calls share this one static array.
     */
    private static final byte[] BG_COLOR = new byte[]{(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00};


    /**
     * The volume command comes before the clock command in the list, and the clock value is read
     * from LocalDateTime.now() when the list is built.
     */
    @Override
    public List<byte[]> initControlCard(
            int volume, boolean enable, int quietVolume, LocalTime startTime, LocalTime endTime, int tts) {

        List<byte[]> bytes = buildSetVolume(volume, enable, quietVolume, startTime, endTime);

        LocalDateTime now = LocalDateTime.now();
        bytes.add(KefaLedBuilder.buildSetTime(now));

        log.debug("[科发控制卡] 设置时间: {} > {}", volume, now);
        return bytes;
    }

    /**
     * 构建音量调节
     * @param volume 有效值为范围是1~10
     */
    @Override
    public List<byte[]> buildSetVolume(int volume, boolean enable, int quietVolume, LocalTime startTime, LocalTime endTime) {
        // Only volume affects the result: it is multiplied by 10 and clamped to 0..100, so 7 gives
        // 70, 12 gives 100 and -3 gives 0; the list holds exactly one command.
        List<byte[]> list = new ArrayList<>();
        // 音量范围[0-100]
        int level = Math.min(100, Math.max(0, volume * 10));
        log.debug("[科发控制卡] 设置音量: {} > {}", volume, level);
        list.add(KefaLedBuilder.buildSetVolume(level));
        return list;
    }

    /**
     * 生成语音内容
     * @param say 语音内容
     * @return 音频字节
     */
    @Override
    public byte[] buildSayByte(String say) {
        // Blank text yields an empty array rather than an audio command.
        if (StringUtils.isBlank(say)) return new byte[0];
        log.debug("[科发控制卡] 生成语音内容[{}]", say);
        // matches() needs the whole string to fit PATTERN_VOICE_TAG; only then is the text passed
        // through convertToChinese before playing.
        return PATTERN_VOICE_TAG.matcher(say).matches() ?
                KefaLedBuilder.buildPlayAudio(KefaLedDynamicContentConverter.convertToChinese(say)) :
                KefaLedBuilder.buildPlayAudio(say);
    }

    /**
     * 生成屏显内容
     * @param ledColors 文字颜色
     * @param ledRestoreDefaultTime 屏幕显示时长
     * @param hintRequest 屏显内容
     * @param busyStatus 繁忙状态
     * @return 屏显字节
     */
    @Override
    public List<byte[]> buildShowBytes(String ledColors,
                                       int ledRestoreDefaultTime,
                                       HintRequest hintRequest,
                                       boolean busyStatus) {
        List<byte[]> showData = new ArrayList<>();
        // 显示文本
        if (StringUtils.isBlank(hintRequest.getShow())) {
            // With no show text, nothing is produced, not even a QR code.
            return showData;
        }
        // ledColors holds numeric color codes separated by "/", in screen-line order; without
        // ledColors every line uses code "1".
        String[] colors = StringUtils.isNotBlank(ledColors) ? ledColors.split("/") : new String[]{"1"};
        // Types 2 and 3 carry a QR payload; any other type is treated as plain text lines.
        if (hintRequest.getShowType() == 2 || hintRequest.getShowType() == 3) {
            processShowAndQrCode(hintRequest, busyStatus, showData, colors, ledRestoreDefaultTime);
        } else {
            log.info("[科发控制卡] 生成纯文本内容[{}]", hintRequest.getShow());
            processShowTexts(hintRequest.getShow(), busyStatus, showData, colors, ledRestoreDefaultTime);
        }
        return showData;
    }

    // 处理屏显和二维码
    private void processShowAndQrCode(HintRequest hintRequest, boolean busyStatus, List<byte[]> showData, String[] colors, int ledRestoreDefaultTime) {
        log.info("[科发控制卡] 生成文本和二维码[{}]", hintRequest.getShow());

        String show = hintRequest.getShow();
        String qrCode = null;
        // Text before the first "|" becomes screen lines, and the part up to the next "|" becomes
        // the QR payload, so "A/B|xyz|extra" shows A and B and encodes "xyz"; with no "|" the
        // whole string is the payload.
        if (show.contains("|")) {
            // A limit of -1 keeps a trailing empty part, so shows[1] exists even with no character
            // after the "|".
            String[] shows = show.split("\\|", -1);
            // 生成二维码
            qrCode = shows[1];

            if (StringUtils.isNotBlank(shows[0])) {
                // 每行用"/"分割，设置多行
                processShowTexts(shows[0], busyStatus, showData, colors, ledRestoreDefaultTime);
            }
        } else qrCode = show;
        // The QR command always comes after any text-line commands.
        showData.add(KefaLedBuilder.buildQrCode(0, 0, (byte)0x02, qrCode));
    }

    // 处理屏显文本
    private void processShowTexts(String show, boolean busyStatus, List<byte[]> showData, String[] colors, int ledRestoreDefaultTime) {
        // 每行用"/"分割，设置多行
        String[] lines = show.split("/");
        // When busy, lines last ledRestoreDefaultTime + 3, capped at 255 (5 gives 8, 300 gives
        // 255); otherwise every line gets 255.
        int displayTime = busyStatus ? Math.min(ledRestoreDefaultTime + 3, 255) : 255;
        for (int i = 0; i < lines.length; i++) {
            // Lines beyond the configured colours reuse the first code, so colours "1/3" over
            // three lines give 1, 3, 1; a non-numeric code throws NumberFormatException.
            int colorCode = i < colors.length ? Integer.parseInt(colors[i]) : Integer.parseInt(colors[0]);
            // The loop index is sent as the line number, starting at 0.
            showData.add(KefaLedBuilder.buildSetText((byte) i, lines[i], getRGBA(colorCode), BG_COLOR, displayTime));
        }
    }

}
