/*
 * Turns volume settings, spoken text and screen hints into SzfkznBuilder frames for the vertical
 * 2x8 card. initControlCard sets the clock first and then reuses buildSetVolume. buildShowBytes
 * splits the hint into slash-separated lines, one row each with its own colour. An optional QR
 * code goes out as one more frame after the lines.
 */
package com.ellerix.park.service.down.full.controlcard.vertical_2x8;

import com.ellerix.cloudcenter.domain.request.p2c.HintRequest;
import com.ellerix.park.service.down.TagProcessor;
import com.ellerix.park.service.down.full.controlcard.IControlCardTypeBuilder;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 方控竖屏2x8控制卡：忙时下发临时显示，空闲时下发广告语，二维码单独下发
 */
public class FangKongCardService implements IControlCardTypeBuilder {

    @Override
    public List<byte[]> initControlCard(int volume, boolean beepEnable, int quietVolume, LocalTime startTime, LocalTime endTime, int sayInterval) {
        List<byte[]> list = new ArrayList<>();
        list.add(SzfkznBuilder.buildSetTime(LocalDateTime.now()));
        list.addAll(buildSetVolume(volume, beepEnable, quietVolume, startTime, endTime));
        return list;
    }

    @Override
    public List<byte[]> buildSetVolume(int volume, boolean beepEnable, int quietVolume, LocalTime startTime, LocalTime endTime) {
        List<byte[]> list = new ArrayList<>();
        list.add(SzfkznBuilder.buildSetVolume(volume));
        // The quiet-hours frame is added only when beepEnable is true and both times are given;
        // otherwise only the main volume frame is sent.
        if (beepEnable && startTime != null && endTime != null) {
            list.add(SzfkznBuilder.buildSetDNDVolume(false, quietVolume, startTime, endTime));
        }
        return list;
    }

    @Override
    public byte[] buildSayByte(String say) {
        if (StringUtils.isBlank(say)) {
            return new byte[0];
        }
        // Text that matches PATTERN_VOICE_TAG as a whole is played as voice codes after
        // TagProcessor.processTags. Any other text goes through buildPlayAudioTTS.
        if (PATTERN_VOICE_TAG.matcher(say).matches()) {
            return SzfkznBuilder.buildPlayAudio(TagProcessor.processTags(say));
        }
        return SzfkznBuilder.buildPlayAudioTTS(say);
    }

    @Override
    public List<byte[]> buildShowBytes(String ledColors, int ledRestoreDefaultTime, HintRequest hintRequest, boolean busyStatus) {
        List<byte[]> showData = new ArrayList<>();
        if (hintRequest == null || StringUtils.isBlank(hintRequest.getShow())) {
            return showData;
        }
        // Slash-separated numeric colour codes, one per line, default "1". An entry parseInt
        // rejects throws NumberFormatException.
        String[] colors = StringUtils.isNotBlank(ledColors) ? ledColors.split("/") : new String[]{"1"};
        String show = hintRequest.getShow();
        String qrCode = null;
        Integer showType = hintRequest.getShowType();
        // For show types 2 and 3 the segment after the first '|' is the QR text, and any later
        // segments are dropped; e.g. "A/B|xyz" shows lines A and B with QR code xyz.
        if (showType != null && (showType == 2 || showType == 3) && show.contains("|")) {
            String[] shows = show.split("\\|");
            show = shows[0];
            qrCode = shows.length > 1 ? shows[1] : null;
        }
        String[] lines = show.split("/");
        for (int i = 0; i < lines.length; i++) {
            // Lines beyond the colour list reuse the first colour; e.g. colours "2/3" with three
            // lines give 2, 3, 2.
            int color = Integer.parseInt(i < colors.length ? colors[i] : colors[0]);
            if (busyStatus) {
                showData.add(SzfkznBuilder.buildTmpShow(i + 1, ledRestoreDefaultTime, color, 0, lines[i]));
            } else {
                showData.add(SzfkznBuilder.buildLoadAd(i + 1, color, lines[i]));
            }
        }
        if (StringUtils.isNotBlank(qrCode)) {
            showData.add(SzfkznBuilder.buildShowQrcode(0, ledRestoreDefaultTime, Integer.parseInt(colors[0]), qrCode));
        }
        return showData;
    }
}
