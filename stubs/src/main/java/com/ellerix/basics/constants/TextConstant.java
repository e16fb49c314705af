package com.ellerix.basics.constants;

import com.alibaba.fastjson.JSON;
import com.ellerix.basics.domain.SendMessage;

import java.util.Collections;

/** Stand-in for the basics service's down-send result texts: a {@link SendMessage} as JSON. */
public final class TextConstant {

    private TextConstant() {
    }

    public static String getDefaultMessage(String type, String failText) {
        SendMessage message = SendMessage.builder()
                .type(type)
                .describes(Collections.singletonList(SendMessage.Describe.builder().fixedDisplay(failText).build()))
                .build();
        return JSON.toJSONString(message);
    }

    public static String getSuccessDefaultMessage(String type) {
        return JSON.toJSONString(SendMessage.builder().type(type).build());
    }
}
