package com.ellerix.common.domain;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Stand-in for the platform's shared message to the websocket proxy: a text for one connected
 * client, or the order to close its connection.
 */
@Data
@Accessors(chain = true)
public class WebSocketMessage implements Serializable {
    public static final String TYPE_MESSAGE = "message";
    public static final String TYPE_CLOSE = "close";

    private String type;
    private String module;
    private String clientName;
    private String content;
    private Integer protocolType;
    private String trace;

    public static WebSocketMessage buildMessage(String module, String clientName, String content) {
        return new WebSocketMessage().setType(TYPE_MESSAGE).setModule(module).setClientName(clientName).setContent(content);
    }

    public static WebSocketMessage buildClose(String module, String clientName) {
        return new WebSocketMessage().setType(TYPE_CLOSE).setModule(module).setClientName(clientName);
    }
}
