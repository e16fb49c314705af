package com.ellerix.park.service.down;

import com.ellerix.park.service.down.full.controlcard.vertical_2x8.AudioCode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Voice tags of a say text, "<38><一路顺风>": each tag is either a voice code number of the
 * control card or a voice phrase.
 */
public class TagProcessor {

    /**
     * A tag holds no angle brackets, so "<a<b>" yields only "b".
     */
    private static final Pattern TAG = Pattern.compile("<([^<>]*)>");

    private TagProcessor() {
    }

    /**
     * The voice codes of the tags, in order; tags that match no code are left out.
     */
    public static List<AudioCode> processTags(String say) {
        List<AudioCode> codes = new ArrayList<>();
        Matcher matcher = TAG.matcher(say);
        while (matcher.find()) {
            String tag = matcher.group(1).trim();
            // One to four digits is a code number, and "38" looks up _38. Any other tag, "12345"
            // included, is resolved as a phrase.
            AudioCode code = tag.matches("\\d{1,4}") ? byNumber(tag) : AudioCode.resolveCode(tag);
            if (code != null) {
                codes.add(code);
            }
        }
        return codes;
    }

    /**
     * The text the tags speak: a phrase tag as is, a code tag by the phrase of its code.
     */
    public static String processTagsToText(String say) {
        return processTagsToText(say, number -> {
            AudioCode code = byNumber(number);
            return code == null ? "" : code.getCtx();
        });
    }

    /**
     * The same, with the phrase of a code tag given by the card's own voice code table.
     */
    public static String processTagsToText(String say, Function<String, String> codeText) {
        StringBuilder text = new StringBuilder();
        Matcher matcher = TAG.matcher(say);
        int last = 0;
        while (matcher.find()) {
            text.append(say, last, matcher.start());
            String tag = matcher.group(1).trim();
            if (tag.matches("\\d{1,4}")) {
                text.append(codeText.apply(tag));
            } else {
                text.append(tag);
            }
            last = matcher.end();
        }
        // Text after the last tag is kept as is, and so is a whole text with no tags.
        text.append(say.substring(last));
        return text.toString();
    }

    private static AudioCode byNumber(String number) {
        try {
            // parseInt drops leading zeros, so "038" and "38" map to one code. An unknown number
            // gives null.
            return AudioCode.valueOf("_" + Integer.parseInt(number));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
