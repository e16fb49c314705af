/*
 * Builds payloads for a card type driven by JSON text commands. Initialization and volume produce
 * no packets, and speech goes through the audio helpers of the shared 2x8 builder. Display text
 * becomes a single UTF-8 JSON command: the hint is split into lines, each line gets a color name
 * from the slash-separated color codes, and any QR code link goes first. When a QR code is
 * present, plain text is cut to two lines.
 */
package com.ellerix.park.service.down.full.controlcard.baisheng;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ellerix.cloudcenter.domain.request.p2c.HintRequest;
import com.ellerix.common.utils.StringUtils;
import com.ellerix.park.service.down.TagProcessor;
import com.ellerix.park.service.down.full.controlcard.IControlCardTypeBuilder;
import com.ellerix.park.service.down.full.controlcard.vertical_2x8.SzfkznBuilder;

import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaiShengLcdCardService implements IControlCardTypeBuilder {

    private static final Logger log = LoggerFactory.getLogger(BaiShengLcdCardService.class);


    /**
     * Value of the "cmd" field in every display command built below.
     */
    private static final String CMD_COMMON_CONTENT = "CMD_COMMON_CONTENT";
    private static final String CMD_PLAY_VOICE = "CMD_PLAY_VOICE";

    @Override
    public List<byte[]> initControlCard(int volume, boolean beepEnable, int quietVolume, LocalTime startTime, LocalTime endTime, int sayInterval) {
        // Returns an empty list, so callers send nothing to this card to initialize it.
        return Collections.emptyList();
    }

    @Override
    public List<byte[]> buildSetVolume(int volume, boolean beepEnable, int quietVolume, LocalTime startTime, LocalTime endTime) {
        return Collections.emptyList();
    }

    /**
     * 处理个性化语音
     */
    @Override
    public byte[] buildSayByte(String say) {
        byte[] sayByte = new byte[0];
        // Blank or null speech gives an empty array, not null.
        if (StringUtils.isNotBlank(say)) {
            Matcher matcher = PATTERN_VOICE_TAG.matcher(say);
            // Only a string that both starts with "<" and ends with ">" counts as a tag. It
            // becomes tagged audio, and any other text is sent as text-to-speech.
            if (matcher.matches()) {
                sayByte = SzfkznBuilder.buildPlayAudio(TagProcessor.processTags(say));
            } else {
                sayByte = SzfkznBuilder.buildPlayAudioTTS(say);
            }
        }
        return sayByte;
    }

    @Override
    public List<byte[]> buildShowBytes(String ledColors, int ledRestoreDefaultTime, HintRequest hintRequest, boolean busyStatus) {
        List<byte[]> showData = new ArrayList<>();
        // No hint or blank show text gives an empty list, so no display command is sent.
        if (hintRequest == null || StringUtils.isBlank(hintRequest.getShow())) {
            return showData;
        }
        JSONObject msg = new JSONObject();
        msg.put("cmd", CMD_COMMON_CONTENT);
        // The restore time is sent as a string, not a number.
        msg.put("showTime", String.valueOf(ledRestoreDefaultTime));
        JSONArray contentArray = new JSONArray();
        
        // 分割显示内容
        String showStr = hintRequest.getShow().replace("|", "/");
        // Replacing "|" with "/" first lets either character separate lines; "A|B/C" gives three
        // lines.
        String[] lines = showStr.split("/");
        // Without color codes, every line falls back to code "1", which is RED.
        String[] colors = StringUtils.isNotBlank(ledColors) ? ledColors.split("/") : new String[]{"1"};
        
        // 检查是否有二维码URL，如果有则需要特殊处理
        boolean hasQrCode = StringUtils.isNotBlank(hintRequest.getQrCodeUrl());
        // 检查show内容中是否包含http链接（可能是二维码URL）
        for (String line : lines) {
            // A line starting with "http" turns on the two-line text limit even when no separate
            // QR link is given.
            if (line.trim().startsWith("http")) {
                hasQrCode = true;
                log.info("百胜屏显内容包含二维码: {}", line.trim());
                break;
            }
        }

        // 如果有二维码URL，先添加二维码内容
        if (StringUtils.isNotBlank(hintRequest.getQrCodeUrl())) {
            // The separate QR link is always added first and always in white (code "4").
            log.info("百胜屏显下发二维码链接: {}", hintRequest.getQrCodeUrl());
            JSONObject qrContent = new JSONObject();
            qrContent.put("text", hintRequest.getQrCodeUrl());
            qrContent.put("fontSize", "4");
            qrContent.put("fontColor", getColorStr("4"));
            contentArray.add(qrContent);
        }
        
        // 添加文本内容，需要处理与二维码的分屏逻辑
        int textCount = 0; // 记录当前已处理的文本行数
        // The loop index counts every split line, blank ones included, so the color for a line
        // follows its original position.
        for (int i = 0; i < lines.length; i++) {
            String text = lines[i].trim();
            if (StringUtils.isBlank(text)) {
                // 跳过空行
                continue;
            }
            
            // 跳过二维码URL（避免重复显示）
            if (text.equals(hintRequest.getQrCodeUrl())) {
                // A line exactly equal to the separate QR link is dropped so the link is not shown
                // twice.
                continue;
            }
            
            JSONObject content = new JSONObject();
            content.put("text", text);
            content.put("fontSize", "4");
            content.put("fontColor", getColorStr(colors.length > i ? colors[i] : colors[0]));
            
            // 检查是否是二维码URL（以http开头）
            boolean isQrCodeUrl = text.startsWith("http");
            
            // Link lines are always kept and do not count toward the two-line text limit.
            if (isQrCodeUrl) {
                // 二维码URL单独占行，不计入文本行数
                contentArray.add(content);
            } else {
                // 普通文本内容，需要考虑分屏逻辑
                if (hasQrCode) {
                    // 有二维码时，普通文本最多占两行
                    if (textCount < 2) {  // 只保留前两行文本
                        // Only the first two plain lines survive. Show "A|B|C" with a QR link
                        // gives content QR, A, B, and C is dropped.
                        contentArray.add(content);
                        textCount++;
                    }
                    // 超出两行的文本将被截断
                } else {
                    // 没有二维码时，所有文本都显示
                    contentArray.add(content);
                }
            }
        }
        
        msg.put("content", contentArray);
        String json = msg.toJSONString();
        log.info("生成百胜屏显指令: {}", json);
        // All content goes out as one UTF-8 JSON packet, so the list holds at most one element.
        showData.add(json.getBytes(StandardCharsets.UTF_8));
        return showData;
    }

    private String getColorStr(String s) {
        switch (s) {
            case "1": return "RED";
            case "2": return "GREEN";
            case "3": return "YELLOW";
            case "4": return "WHITE";
            case "5": return "BLACK";
            case "6": return "GRAY";
            // Any unknown color code, including an empty string, maps to WHITE instead of failing.
            default: return "WHITE";
        }
    }
}
