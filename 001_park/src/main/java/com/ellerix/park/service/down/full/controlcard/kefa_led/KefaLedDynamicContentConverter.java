/*
 * Delegates to TagProcessor.processTagsToText with a lookup that maps a tag number to its
 * KefaLedAudioCode content. Unknown codes give an empty string, and a value parseInt rejects
 * throws NumberFormatException.
 */
package com.ellerix.park.service.down.full.controlcard.kefa_led;

import com.ellerix.park.service.down.TagProcessor;

/**
 * 科发语音标签转文字："<22><已缴费>"中数字标签按科发语音码取其文字，其它标签取标签内文字
 */
public class KefaLedDynamicContentConverter {

    private KefaLedDynamicContentConverter() {
    }

    public static String convertToChinese(String say) {
        return TagProcessor.processTagsToText(say, number -> {
            KefaLedAudioCode code = KefaLedAudioCode.findByCode(Integer.parseInt(number));
            return code == null ? "" : code.getContent();
        });
    }
}
