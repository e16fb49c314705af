package com.ellerix.park.service.down.full.controlcard.kefa_led;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 科发语音标签转文字："<22><已缴费>"中数字标签按科发语音码取其文字，其它标签取标签内文字
 */
public class KefaLedDynamicContentConverter {

    private static final Pattern TAG = Pattern.compile("<([^<>]*)>");

    private KefaLedDynamicContentConverter() {
    }

    public static String convertToChinese(String say) {
        StringBuilder text = new StringBuilder();
        Matcher matcher = TAG.matcher(say);
        int last = 0;
        while (matcher.find()) {
            text.append(say, last, matcher.start());
            String tag = matcher.group(1).trim();
            if (tag.matches("\\d{1,4}")) {
                KefaLedAudioCode code = KefaLedAudioCode.findByCode(Integer.parseInt(tag));
                text.append(code == null ? "" : code.getContent());
            } else {
                text.append(tag);
            }
            last = matcher.end();
        }
        text.append(say.substring(last));
        return text.toString();
    }
}
